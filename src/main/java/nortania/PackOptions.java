package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Progress sink of a running task or of the splash screen: a status text and done-of-total steps.
 */
public interface PackOptions {
  void setText(@NotNull String text);

  /**
   * Reports done of total steps; total 0 means the amount is unknown.
   */
  void setProgress(int done, int total);
}
