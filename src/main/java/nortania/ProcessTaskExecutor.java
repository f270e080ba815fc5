package nortania;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the tasks handed to {@link TaskExecution} on a {@link ProcessEnvironment}.
 */
public class ProcessTaskExecutor implements Executor {
    private final ProcessEnvironment environment;

    public ProcessTaskExecutor(@NotNull ProcessEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void execute(@NotNull Runnable task) {
        environment.execute(task);
    }
}
