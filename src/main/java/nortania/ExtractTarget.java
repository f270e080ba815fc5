package nortania;

import java.nio.file.Path;

/**
 * Combines file-error handling and progress reporting with a failure report.
 */
public interface ExtractTarget extends CopyErrorHandler, ProgressListener {
  void reportFailure(Path archivePath, String message);

  /**
   * Reports a failure by its message.
   */
  default void reportFailure(Path archivePath, Exception failure) {
    reportFailure(archivePath, failure.getMessage() != null ? failure.getMessage() : failure.toString());
  }
}
