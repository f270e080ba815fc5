package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resizable, non-modal window that remembers its position and size under a key in the settings.
 * Subclasses call initialize() once their fields are set; it builds the shell through the hooks in
 * this order: createContent, createFooter, configureShell, createMenuBar. open() shows the window
 * and returns at once; opened() runs after it is shown, closed() when it is closed.
 * Must be used on the SWT thread.
 */
public abstract class PersistentDialog {
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 600;

    private final PreferencesNode bounds;
    private final Action closeAction = new Action("Close") {
        @Override
        protected void perform() {
            close();
        }
    };
    @Nullable
    private Shell shell;
    @Nullable
    private String title;

    /**
     * @param key names the window in the settings; windows of one key share their bounds.
     */
    protected PersistentDialog(@NotNull AppSettings settings, @NotNull String key) {
        this.bounds = settings.getPreferences().getChild("windows").getChild(key);
    }

    /**
     * Builds the shell. Called once, from the subclass constructor.
     */
    protected final void initialize() {
        Preconditions.checkState(shell == null);
        final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        final Shell newShell = new Shell(display, SWT.SHELL_TRIM);
        shell = newShell;
        newShell.setImages(ApplicationImages.getAll());
        if (title != null) {
            newShell.setText(title);
        }
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        newShell.setLayout(layout);

        final Composite body = new Composite(newShell, SWT.NONE);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        body.setLayout(new FillLayout());
        createContent(body);

        final Control footer = createFooter(newShell);
        if (footer != null) {
            footer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        configureShell(newShell);
        createMenuBar(newShell);

        newShell.addListener(SWT.Close, event -> saveBounds(newShell));
        newShell.addListener(SWT.Dispose, event -> closed());
        restoreBounds(newShell);
    }

    /**
     * Shows the window and gives it the focus.
     */
    public void open() {
        final Shell current = Preconditions.checkNotNull(shell);
        current.open();
        opened();
    }

    /**
     * Closes the window, as the close button of its title bar does.
     */
    public void close() {
        if (shell != null && !shell.isDisposed()) {
            shell.close();
        }
    }

    /**
     * The window's shell; null before initialize().
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * The action that closes the window.
     */
    @NotNull
    public Action getCloseAction() {
        return closeAction;
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    /**
     * Creates the window's body inside parent and returns its main control.
     */
    @NotNull
    protected abstract Control createContent(@NotNull Composite parent);

    /**
     * Creates the control below the body, or returns null for none.
     */
    @Nullable
    protected Control createFooter(@NotNull Shell shell) {
        return null;
    }

    protected void configureShell(Shell shell) {
    }

    protected void createMenuBar(@NotNull Shell shell) {
    }

    /**
     * Runs after the window is shown.
     */
    protected void opened() {
    }

    /**
     * Runs once when the window is gone.
     */
    protected void closed() {
    }

    private void saveBounds(@NotNull Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        final boolean maximized = shell.getMaximized();
        bounds.setBoolean("maximized", maximized);
        if (!maximized && !shell.getMinimized()) {
            final Rectangle rectangle = shell.getBounds();
            bounds.setInt("x", rectangle.x);
            bounds.setInt("y", rectangle.y);
            bounds.setInt("width", rectangle.width);
            bounds.setInt("height", rectangle.height);
        }
    }

    /**
     * Puts the window where it was last closed, if that is still on a monitor; otherwise gives it
     * the default size, centered on the primary monitor.
     */
    private void restoreBounds(@NotNull Shell shell) {
        final int width = bounds.getInt("width", 0);
        final int height = bounds.getInt("height", 0);
        final Rectangle saved = new Rectangle(bounds.getInt("x", 0), bounds.getInt("y", 0), width, height);
        boolean visible = false;
        if (width > 0 && height > 0) {
            for (Monitor monitor : shell.getDisplay().getMonitors()) {
                if (monitor.getClientArea().intersects(saved)) {
                    visible = true;
                    break;
                }
            }
        }
        if (visible) {
            shell.setBounds(saved);
        } else {
            final Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
            final int w = Math.min(DEFAULT_WIDTH, area.width);
            final int h = Math.min(DEFAULT_HEIGHT, area.height);
            shell.setBounds(area.x + (area.width - w) / 2, area.y + (area.height - h) / 2, w, h);
        }
        shell.setMaximized(bounds.getBoolean("maximized", false));
    }
}
