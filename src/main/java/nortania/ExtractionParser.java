/*
 * Follows 7z extraction output and turns each extracted entry into a progress step. It reads
 * either the plain "Extracting  " lines or, in listing mode, the detailed listing produced by the
 * newer switches.
 */
package nortania;

class ExtractionParser extends SevenZipProcess {
  final UnpackAction owner;
  private final String EXTRACT_PREFIX = "Extracting  ";
  private int state;
  final boolean listingMode;
  final PackOptions progress;
  final int totalCount;
  private int doneCount;

  ExtractionParser(UnpackAction owner, String sevenZipPath, String command, ProcessEnvironment environmentProvider,
      boolean listingMode, PackOptions progress, int totalCount) {
    super(sevenZipPath, command, environmentProvider);
    this.owner = owner;
    this.listingMode = listingMode;
    this.progress = progress;
    this.totalCount = totalCount;
  }

  @Override
  protected void onLine(String line) {
    if (listingMode) {
      parseListing(line);
    } else if (line.startsWith(EXTRACT_PREFIX)) {
      progress.setText(line.substring(EXTRACT_PREFIX.length()));
      advance();
    }
  }

  /**
   * States: 0 waits for the archive header or an "Error:" line, 1 waits for the "--" separator, 2
   * treats each "- name" line as one entry, and -1 logs every later line as an error.
   */
  private void parseListing(String line) {
    if (state == 0) {
      if (line.startsWith("Extracting archive: ")) {
        state = 1;
      }
      if (line.startsWith("Error:")) {
        state = -1;
      }
    } else if (state == 1) {
      if (line.startsWith("--")) {
        state = 2;
      }
    } else if (state == -1) {
      UnpackAction.LOG.error(line);
    } else {
      if (line.startsWith("- ")) {
        progress.setText(line.substring(2));
        advance();
      }
    }
  }

  private void advance() {
    // A zero total, such as when the count listing gave no summary, skips progress. Otherwise the
    // count is capped, so 5 lines for 3 entries still report 3 of 3.
    if (totalCount > 0) {
      doneCount++;
      progress.setProgress(Math.min(doneCount, totalCount), totalCount);
    }
  }
}
