package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work submitted to a window's task queue. It runs off the UI thread, reports through options
 * and checks cancellation; the returned result, if any, runs on the UI thread afterwards.
 */
@FunctionalInterface
public interface TaskRunnable {
    @Nullable
    TaskResult run(@NotNull PackOptions options, @NotNull Cancellation cancellation);
}
