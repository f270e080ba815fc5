/*
 * Supplies one zip entry's content. Each createStream call opens a fresh ZipFile on the archive,
 * finds the entry by its exact name, and returns a stream that owns that ZipFile. The size
 * reported by length and passed to the copy comes from the listing's EntryInfo, and close has
 * nothing to release.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.jetbrains.annotations.NotNull;

class ZipFileResource implements ContentSource {
  final String name;
  final String path;
  final EntryInfo fileInfo;
  final ZipFileSystem fileSystem;

  ZipFileResource(ZipFileSystem fileSystem, String name, String path, EntryInfo fileInfo) {
    this.fileSystem = fileSystem;
    this.name = name;
    this.path = path;
    this.fileInfo = fileInfo;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  @SneakyThrows
  public @NotNull InputStream createStream() {
    ZipFile zipFile = new ZipFile(FileChannel.open(fileSystem.archive));
    // Remains false unless the stream was built, so any exception, a missing entry or a directory
    // closes the ZipFile in the finally block.
    boolean success = false;
    ZipEntryInputStream stream;
    try {
      // Exact name lookup using the path built by ZipFileSystem.openSource.
      ZipArchiveEntry entry = zipFile.getEntry(path);
      if (entry == null) {
        throw new IOException("No entry for " + path + " found in " + fileSystem.archive + ".");
      }
      // The directory test uses fileInfo from the listing, not the ZipArchiveEntry found above.
      if (fileInfo.isDirectory()) {
        throw new IOException("Entry for " + path + " is directory.");
      }
      stream = new ZipEntryInputStream(this, zipFile.getInputStream(entry), zipFile);
      // from here on the returned stream owns the zip file and closes it
      success = true;
    } finally {
      if (!success) {
        zipFile.close();
      }
    }
    return stream;
  }

  @Override
  public void readInto(@NotNull Path target, @NotNull FileOperations operations,
      @NotNull PackOptions options, @NotNull Cancellation cancellation) throws IOException {
    // Closing the entry stream after the copy also closes the ZipFile opened for it.
    try (InputStream in = createStream()) {
      StreamCopier.copy(in, fileInfo.getSize(), target, operations, options, cancellation);
    }
  }

  @Override
  public long length() {
    return fileInfo.getSize();
  }

  @Override
  public void close() {}
}
