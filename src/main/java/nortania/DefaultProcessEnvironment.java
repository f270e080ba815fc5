/*
 * Runs background tasks on a cached pool of daemon threads, with one pool per instance. Each task
 * is wrapped so that a failure is logged under the "background" logger and does not escape the
 * pool thread.
 */
package nortania;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * The background executor: a growing pool of daemon threads, so pending work never keeps the
 * program alive. A task's uncaught exception is logged.
 */
public class DefaultProcessEnvironment implements ProcessEnvironment {
    private static final NamedLogger LOG = LoggerFactory.getLogger("background");
    private static final AtomicInteger poolCount = new AtomicInteger();

    private final ExecutorService executor;

    public DefaultProcessEnvironment() {
        // The first instance names its threads background-1-1, background-1-2 and so on, and the
        // second instance's threads start at background-2-1.
        final int pool = poolCount.incrementAndGet();
        final AtomicInteger threadCount = new AtomicInteger();
        final ThreadFactory factory = runnable -> {
            final Thread thread = new Thread(runnable, "background-" + pool + "-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // A cached pool starts threads on demand and reuses idle ones, so there is no fixed limit.
        executor = Executors.newCachedThreadPool(factory);
    }

    @Override
    public void execute(@NotNull Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                LOG.error("Background task failed", e);
            }
        });
    }
}
