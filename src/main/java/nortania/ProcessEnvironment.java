package nortania;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work in the background, off the UI thread. {@link #submit} and {@link #runInBackground}
 * are other names of {@link #execute}.
 */
public interface ProcessEnvironment extends Executor {
    @Override
    void execute(@NotNull Runnable task);

    default void submit(@NotNull Runnable task) {
        execute(task);
    }

    default void runInBackground(@NotNull Runnable task) {
        execute(task);
    }
}
