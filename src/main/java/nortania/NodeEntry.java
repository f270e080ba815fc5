/*
 * Serves one archive entry as content through an extracted copy on disk. extract reuses a regular
 * file that is already in the archive's temp folder; otherwise it writes the entry name to a list
 * file and runs 7z with that list. createStream, and through it readInto, read the extracted copy,
 * and close deletes only that file and leaves its folders in place.
 */
package nortania;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.util.io.ProcessException;
import org.jetbrains.annotations.NotNull;

/**
 * One file of a 7z view as content. The 7z program extracts it into the temp folder, below a
 * folder named after the archive's checksum, on first use; close deletes the extracted copy.
 */
class NodeEntry implements ContentSource {
  final ArchiveFileSystem fileSystem;
  final String name;
  final String file;
  final EntryInfo entry;

  NodeEntry(@NotNull ArchiveFileSystem fileSystem, @NotNull String name, @NotNull FileOperations operations, @NotNull String file,
      @NotNull EntryInfo entry) {
    this.fileSystem = fileSystem;
    this.name = name;
    this.file = file;
    this.entry = entry;
  }

  @Override
  public String getName() {
    return name;
  }

  private Path extractFolder() {
    return fileSystem.tempFolders.getObject().resolve("7z-" + fileSystem.checksum);
  }

  /**
   * Extracts the entry unless an extracted copy is there already.
   */
  private Path extract() throws IOException {
    Path folder = extractFolder();
    // The name is normalized before the prefix check, so an entry such as ../../x, which resolves
    // outside the folder, is refused before anything is written.
    Path extracted = folder.resolve(file).normalize();
    if (!extracted.startsWith(folder)) {
      throw new IOException("Archive entry '" + file + "' points outside the temp folder");
    }
    if (Files.isRegularFile(extracted)) {
      return extracted;
    }
    Files.createDirectories(folder);
    // The list file is created in the temp root, outside the extract folder, and is deleted in the
    // finally block even when 7z fails.
    Path listFile = Files.createTempFile(fileSystem.tempFolders.getObject(), "view-", ".txt");
    try {
      try (BufferedWriter writer = Files.newBufferedWriter(listFile, StandardCharsets.UTF_8)) {
        writer.write(file);
        writer.newLine();
      }
      SevenZipProcess process = new SevenZipProcess(fileSystem.sevenZipPath, "x", fileSystem.environment);
      // -o sets the output folder, -y answers yes to every prompt including overwrites, and
      // @listFile limits extraction to the listed name.
      process.addArgument("-o" + folder);
      process.addArgument("-y");
      process.addArgument(fileSystem.archive.toString());
      process.addArgument("@" + listFile);
      try {
        process.execute();
      } catch (ProcessException ex) {
        throw new IOException(ex.getMessage(), ex);
      }
    } finally {
      Files.deleteIfExists(listFile);
    }
    // 7z can exit without error yet produce no file at the expected path, so the result is checked
    // again.
    if (!Files.isRegularFile(extracted)) {
      throw new IOException("No entry for " + file + " found in " + fileSystem.archive + ".");
    }
    return extracted;
  }

  @Override
  @NotNull
  public InputStream createStream() throws IOException {
    if (entry.isDirectory()) {
      throw new IOException("Entry for " + file + " is directory.");
    }
    return Files.newInputStream(extract());
  }

  @Override
  public void readInto(@NotNull Path destPath, @NotNull FileOperations operations, @NotNull PackOptions packOptions,
      @NotNull Cancellation cancellation) throws IOException {
    try (InputStream in = createStream()) {
      // The size recorded for the entry is passed to the copier as the expected length.
      StreamCopier.copy(in, entry.getSize(), destPath, operations, packOptions, cancellation);
    }
  }

  @Override
  public long length() {
    return entry.getSize();
  }

  @Override
  public void close() {
    // The path is computed again without extracting, and a failed delete is only logged.
    Path extracted = extractFolder().resolve(file).normalize();
    try {
      Files.deleteIfExists(extracted);
    } catch (IOException ex) {
      ArchiveFileSystem.LOG.debug("Failed to delete " + extracted);
    }
  }
}
