package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog window. open() builds the shell through layoutShell, shows it centered on the
 * parent window (or on the primary monitor) and returns the id of the button that closed it, -1
 * when the window was closed otherwise. open() may be called from any thread; off the UI thread it
 * waits until the dialog is closed.
 */
public abstract class Dialog {
    private static final int MODAL_STYLES = SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL;

    private final int style;
    private final DialogOptions options;
    private String title;
    private Shell shell;
    @Nullable
    private Button defaultButton;
    private int result = -1;

    /**
     * Without a modality bit in style the dialog is application modal.
     */
    protected Dialog(int style, @NotNull String title, @NotNull DialogOptions options) {
        this.style = (style & MODAL_STYLES) == 0 ? style | SWT.APPLICATION_MODAL : style;
        this.title = title;
        this.options = options;
    }

    /**
     * Fills the shell; called once by open() before the shell is shown.
     */
    protected abstract void layoutShell(@NotNull Shell shell);

    /**
     * Shows the dialog and waits until it is closed. Returns the pressed button's id, or -1.
     */
    public int open() {
        if (!SwtBootstrap.isSwtThread()) {
            final Object id = SwtBootstrap.evaluateSync(() -> open(), null);
            return id instanceof Integer ? (Integer) id : -1;
        }
        Preconditions.checkState(shell == null);

        final Shell parent = options.getShell();
        final Display display = parent != null ? parent.getDisplay() : Display.getCurrent();
        shell = parent != null ? new Shell(parent, style) : new Shell(display, style);
        shell.setText(title);
        if (parent == null) {
            shell.setImages(ApplicationImages.getAll());
        }
        // Closing the window is a request like any other button: a subclass may refuse it.
        shell.addListener(SWT.Close, event -> {
            event.doit = false;
            handleClose(-1);
        });

        layoutShell(shell);
        if (defaultButton != null && !defaultButton.isDisposed()) {
            shell.setDefaultButton(defaultButton);
        }
        shell.pack();
        shell.setLocation(computeLocation(shell, parent));
        shell.open();
        // Opening may already dispatch events that close the dialog again.
        if (!shell.isDisposed()) {
            focusDefaultButton();
        }

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Closes the dialog with the given button id as its result.
     */
    protected void handleClose(int id) {
        result = id;
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    /**
     * Gives the focus to the default button, or to the shell when there is none.
     */
    protected void focusDefaultButton() {
        if (defaultButton != null && !defaultButton.isDisposed()) {
            defaultButton.setFocus();
        } else {
            shell.setFocus();
        }
    }

    /**
     * The dialog's shell; null before open() and disposed after the dialog closed.
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * The button that Enter presses.
     */
    protected void registerDefault(@NotNull Button button) {
        defaultButton = button;
        if (shell != null && !shell.isDisposed()) {
            shell.setDefaultButton(button);
        }
    }

    /**
     * Same as {@link #registerDefault}.
     */
    protected void setDefaultButton(@NotNull Button button) {
        registerDefault(button);
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    /**
     * Same as {@link #setTitle}.
     */
    public void setShellTitle(@NotNull String title) {
        setTitle(title);
    }

    /**
     * Centers the shell on its parent, or on the primary monitor, and keeps it on that monitor.
     */
    private static Point computeLocation(Shell shell, @Nullable Shell parent) {
        final Point size = shell.getSize();
        final Rectangle area;
        final Monitor monitor = parent != null ? parent.getMonitor() : shell.getDisplay().getPrimaryMonitor();
        final Rectangle monitorArea = monitor.getClientArea();
        area = parent != null ? parent.getBounds() : monitorArea;
        int x = area.x + (area.width - size.x) / 2;
        int y = area.y + (area.height - size.y) / 2;
        x = Math.max(monitorArea.x, Math.min(x, monitorArea.x + monitorArea.width - size.x));
        y = Math.max(monitorArea.y, Math.min(y, monitorArea.y + monitorArea.height - size.y));
        return new Point(x, y);
    }
}
