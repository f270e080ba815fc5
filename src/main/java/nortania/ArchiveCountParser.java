/*
 * Reads the output of a 7z listing and stores the file and folder counts from its summary line
 * into one-element arrays from the caller, who reads them back after execute returns.
 */
package nortania;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ArchiveCountParser extends SevenZipProcess {
  final UnpackAction owner;
  final Pattern summaryPattern;
  final int[] fileCount;
  final int[] folderCount;

  ArchiveCountParser(UnpackAction owner, String sevenZipPath, String command, ProcessEnvironment environmentProvider,
                     Pattern regex, int[] fileCount, int[] folderCount) {
    super(sevenZipPath, command, environmentProvider);
    this.owner = owner;
    summaryPattern = regex;
    this.fileCount = fileCount;
    this.folderCount = folderCount;
  }

  @Override
  protected void onLine(String line) {
    Matcher match = summaryPattern.matcher(line);
    if (match.matches()) {
      // the summary line of the listing carries the file and folder counts
      String fileString = match.group(1);
      String folderString = match.group(2);
      this.fileCount[0] = Integer.parseInt(fileString);
      // Listings of archives without folders leave group 2 unmatched, so the folder count becomes
      // 0.
      this.folderCount[0] = folderString == null ? 0 : Integer.parseInt(folderString);
    }
  }
}
