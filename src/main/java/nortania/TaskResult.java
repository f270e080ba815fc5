package nortania;

/**
 * What a finished {@link TaskRunnable} leaves to do on the UI thread, for example refreshing
 * the panel. cancelled tells whether the user cancelled the task.
 */
@FunctionalInterface
public interface TaskResult {
    void done(boolean cancelled);
}
