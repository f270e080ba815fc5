package nortania;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The application-wide executor for background tasks, installed once at start.
 */
public final class TaskExecution {
    private static volatile Executor executor;

    private TaskExecution() {
    }

    public static void install(@NotNull Executor taskExecutor) {
        executor = taskExecutor;
    }

    /** Runs the task on the installed executor, or on a new daemon thread before install. */
    public static void execute(@NotNull Runnable task) {
        final Executor current = executor;
        if (current != null) {
            current.execute(task);
        } else {
            final Thread thread = new Thread(task, "task");
            thread.setDaemon(true);
            thread.start();
        }
    }
}
