package nortania;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs work for the UI. The display-wide queue (SwtBootstrap.getTaskQueue) runs queued tasks on
 * the UI thread after the current event. A window's queue also hosts that window's work: its
 * dialogs are parented to the window, background tasks run on the process environment with a
 * progress window and a cancel button, and the window's close and exit commands are reached
 * through it. It counts as disposed once its window (or display) is gone, so UI work queued for a
 * closed window is skipped.
 */
public class TaskQueue implements DisposedCheck {
    /**
     * Ends the application from a window (the Exit command).
     */
    @FunctionalInterface
    public interface ExitHandler {
        void exit();
    }

    private final Display display;
    @Nullable
    private final Shell shell;
    @Nullable
    private final ProcessEnvironment environment;
    @Nullable
    private final ExitHandler exitHandler;
    private final DialogOptions dialogOptions;
    private final ArrayDeque<QueuedTask> pending = new ArrayDeque<>();
    private boolean drainScheduled;
    private Action closeAction;

    /**
     * The display-wide queue.
     */
    public TaskQueue(@NotNull Display display) {
        this(display, null, null, null);
    }

    /**
     * The queue of one window: background work runs on environment, exitHandler ends the
     * application.
     */
    public TaskQueue(@NotNull Shell shell, @NotNull ProcessEnvironment environment, @NotNull ExitHandler exitHandler) {
        this(shell.getDisplay(), shell, environment, exitHandler);
    }

    private TaskQueue(@NotNull Display display, @Nullable Shell shell, @Nullable ProcessEnvironment environment, @Nullable ExitHandler exitHandler) {
        this.display = display;
        this.shell = shell;
        this.environment = environment;
        this.exitHandler = exitHandler;
        this.dialogOptions = new DialogOptions(shell);
    }

    /**
     * Queues the task to run on the UI thread after the current event; tasks run in the order
     * they were added. Must be called on the UI thread.
     */
    public void add(@NotNull QueuedTask task) {
        SwtBootstrap.checkSwtThread();
        pending.add(task);
        if (!drainScheduled) {
            drainScheduled = true;
            display.asyncExec(this::runPending);
        }
    }

    /**
     * Same as {@link #add}.
     */
    public void submit(@NotNull QueuedTask task) {
        add(task);
    }

    private void runPending() {
        drainScheduled = false;
        QueuedTask task;
        while ((task = pending.poll()) != null) {
            if (isDisposed()) {
                pending.clear();
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                ErrorHandler.handle(e);
            }
        }
    }

    /**
     * The window, or null for the display-wide queue.
     */
    @Nullable
    public Shell getShell() {
        return shell;
    }

    /**
     * Dialogs opened for this queue's work are parented to its window.
     */
    @NotNull
    public DialogOptions getDialogOptions() {
        return dialogOptions;
    }

    /**
     * Runs the task in the background, off the UI thread.
     */
    public void execute(@NotNull Runnable task) {
        Preconditions.checkNotNull(environment).execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                ErrorHandler.handle(e);
            }
        });
    }

    /**
     * Runs the task in the background while a progress window titled title shows what it reports
     * and offers to cancel it. The task's result then runs on the UI thread, unless the window is
     * gone by then. Must be called on the UI thread.
     */
    public void submit(@NotNull String title, @NotNull TaskRunnable task) {
        SwtBootstrap.checkSwtThread();
        final ProgressWindow progress = new ProgressWindow(title, dialogOptions);
        progress.open();
        execute(() -> {
            TaskResult result = null;
            try {
                result = task.run(progress.getOptions(), progress.getCancellation());
            } finally {
                final TaskResult done = result;
                SwtBootstrap.syncExec(() -> {
                    progress.close();
                    if (done != null && !isDisposed()) {
                        done.done(progress.getCancellation().isCancelled());
                    }
                }, display::isDisposed);
            }
        });
    }

    /**
     * The action that closes this queue's window.
     */
    @NotNull
    public synchronized Action closeAction() {
        if (closeAction == null) {
            closeAction = new Action("Close") {
                @Override
                protected void execute() {
                    if (shell != null && !shell.isDisposed()) {
                        shell.close();
                    }
                }
            };
        }
        return closeAction;
    }

    @NotNull
    public ExitHandler getExitHandler() {
        return Preconditions.checkNotNull(exitHandler);
    }

    @Override
    public boolean isDisposed() {
        return shell != null ? shell.isDisposed() : display.isDisposed();
    }
}
