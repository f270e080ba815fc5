/*
 * Hands every line the 7z process writes to its output stream to the owning process's parseOutput.
 */
package nortania;

import com.miratra.util.io.LineHandler;

class OutputForwarder extends LineHandler {
  final SevenZipProcess owner;

  OutputForwarder(SevenZipProcess owner) {
    this.owner = owner;
  }

  @Override
  protected void handleLine(String line) {
    owner.parseOutput(line);
  }
}
