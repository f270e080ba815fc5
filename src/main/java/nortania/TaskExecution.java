package nortania;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The application-wide executor for background tasks, installed once at start.
 */
public final class TaskExecution {
    public static void install(@NotNull Executor taskExecutor) {
    }
}
