package nortania;

import java.nio.file.Path;

/**
 * Combines file-error handling and progress reporting with a per-entry write callback.
 */
public interface ExtractTarget extends CopyErrorHandler, ProgressListener {
  void writeEntry(Path sourceFile, String entryName);

  /**
   * Reports a failure by its message.
   */
  default void writeEntry(Path sourceFile, Exception failure) {
    writeEntry(sourceFile, failure.getMessage() != null ? failure.getMessage() : failure.toString());
  }
}
