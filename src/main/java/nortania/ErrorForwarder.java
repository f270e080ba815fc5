/*
 * Logs every line the 7z process writes to its error stream at error level on the 7z logger.
 */
package nortania;

import com.miratra.util.io.LineHandler;

class ErrorForwarder extends LineHandler {
  final SevenZipProcess owner;

  ErrorForwarder(SevenZipProcess owner) {
    this.owner = owner;
  }

  @Override
  protected void handleLine(String line) {
    SevenZipProcess.LOG.error(line);
  }
}
