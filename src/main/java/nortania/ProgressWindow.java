/*
 * Shows a small modeless window with a status line, a progress bar and a Cancel button, and is
 * itself the progress sink and cancellation flag handed to a background task. open and close run
 * on the UI thread. setText, setProgress and setCancellable may be called from any thread and
 * reach the widgets through update, which queues them to the UI thread. Cancel only sets a
 * volatile flag that the task polls through isCancelled. The user cannot close the window; only
 * close() removes it.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window a task submitted to a TaskQueue reports to: a status text, a progress bar and a
 * Cancel button. The task may report from any thread; the window shows the latest state.
 */
final class ProgressWindow implements PackOptions, Cancellation {
    private final String title;
    private final DialogOptions options;
    /**
     * Volatile because the UI thread sets it from Cancel and the task thread reads it in
     * isCancelled.
     */
    private volatile boolean cancelled;
    /**
     * The widget fields are assigned only in open, on the UI thread; before that they are null.
     */
    private Shell shell;
    private Label textLabel;
    private ProgressBar bar;
    private Button cancelButton;

    ProgressWindow(@NotNull String title, @NotNull DialogOptions options) {
        this.title = title;
        this.options = options;
    }

    /**
     * Shows the window without blocking; on the UI thread.
     */
    void open() {
        final Shell parent = options.getShell();
        // With a parent shell the window stays tied to it; otherwise it is top-level on
        // Display.getCurrent(), which is null off the UI thread, so open must run there.
        shell = parent != null ? new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.RESIZE) : new Shell(Display.getCurrent(), SWT.TITLE | SWT.BORDER | SWT.RESIZE);
        shell.setText(title);
        // Vetoes every close request from the window system, so the window cannot be dismissed
        // while the task runs.
        shell.addListener(SWT.Close, event -> event.doit = false);

        final Composite container = ControlUtil.wrapInComposite(shell);
        textLabel = new Label(container, SWT.NONE);
        textLabel.setText(title + "...");
        bar = new ProgressBar(container, SWT.HORIZONTAL | SWT.SMOOTH);
        final ButtonBar buttonBar = new ButtonBar(container);
        cancelButton = buttonBar.createButton(new Action(Messages.getCancel()) {
            @Override
            protected void execute() {
                // The task sees the flag only on its next isCancelled poll; a later setText from
                // the task replaces the "Cancelling..." text.
                cancelled = true;
                cancelButton.setEnabled(false);
                textLabel.setText("Cancelling...");
            }
        }, ButtonRole.CANCEL);
        final Control buttons = buttonBar.buildBar();

        final DialogMetrics metrics = DialogMetrics.get();
        final MetricsSpacing spacing = metrics.spacingFor(container);
        // Rows are top margin, label, gap, bar, spacing, buttons and bottom margin, indices 0 to
        // 6, which is why the controls go into rows 1, 3 and 5 of the middle column.
        final TableGrid table = TableGrid.create(container);
        table.addColumn(spacing.marginLeft);
        // A base width of 300 scaled for the display, so a scale factor of 2 gives 600.
        table.addFillColumn(300 * Clipboard.getScaleFactor(container));
        table.addColumn(spacing.marginRight);
        table.addRow(spacing.marginTop);
        table.addRow();
        table.addGapRow();
        table.addRow();
        table.addRow(Clipboard.getScaleFactor(container) * metrics.getSpacingUnit());
        table.addRow();
        table.addRow(spacing.marginBottom);
        table.addControl(textLabel, 1, 1);
        table.addControl(bar, 3, 1);
        table.addControl(buttons, 5, 1);

        shell.pack();
        final Point size = shell.getSize();
        final Rectangle area = parent != null ? parent.getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
        // Centers on the parent's bounds or the primary monitor's client area; for an area at x 0
        // and 1920 wide and a window 400 wide, x becomes 760.
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
        shell.open();
    }

    /**
     * Closes the window; on the UI thread.
     */
    void close() {
        // Before open, or after the window is already disposed, this does nothing.
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    /**
     * Both getters return this window, which serves as progress sink and as cancellation flag.
     */
    @NotNull
    PackOptions getOptions() {
        return this;
    }

    @NotNull
    Cancellation getCancellation() {
        return this;
    }

    @Override
    public void setText(@NotNull String text) {
        update(() -> textLabel.setText(text));
    }

    @Override
    public void setProgress(int done, int total) {
        update(() -> {
            // An unknown total leaves the bar as it is.
            if (total <= 0) {
                return;
            }
            bar.setMaximum(total);
            // Clamps overshoot to full: done 12 of total 10 sets the selection to 10.
            bar.setSelection(Math.min(done, total));
        });
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancellable(boolean cancellable) {
        // Once cancelled, the button stays disabled even when cancelling is enabled again.
        update(() -> cancelButton.setEnabled(cancellable && !cancelled));
    }

    private void update(Runnable change) {
        // Each change goes to SwtBootstrap.asyncExec together with a test for a missing or
        // disposed shell, because the widgets cannot be touched once disposed.
        SwtBootstrap.asyncExec(change, () -> shell == null || shell.isDisposed());
    }
}
