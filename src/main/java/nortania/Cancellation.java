package nortania;

/**
 * Cancel state of a running task. The task host shows a cancel control; a task switches it on with
 * setCancellable and polls isCancelled.
 */
public interface Cancellation {
  /**
   * Whether the user asked to stop the task.
   */
  boolean isCancelled();

  /**
   * Lets the user cancel the task from now on (true) or not (false). A flag without a cancel
   * control has nothing to switch.
   */
  default void setCancellable(final boolean cancellable) {
  }
}
