package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs "7z x" for the entries of a list file, for a 7z view's unpack: ExtractionParser's progress,
 * counted against the number of listed files.
 */
class ExtractListProcess extends ExtractionParser {
  ExtractListProcess(@NotNull ArchiveFileSystem fileSystem, @NotNull String sevenZipPath, @NotNull String command,
      @NotNull ProcessEnvironment environmentProvider, @NotNull Set files, @NotNull PackOptions progress, boolean listingMode) {
    super(null, sevenZipPath, command, environmentProvider, listingMode, progress, files.size());
  }
}
