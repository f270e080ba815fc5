/*
 * Supplies one tar entry's content. Each createStream call reopens the archive and reads it from
 * the start until it reaches the entry at path, then returns a stream positioned at that entry's
 * data. Size comes from the listing's EntryInfo, not the archive, and close does nothing because
 * each returned stream owns its own archive handle.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;

class TarFileResource implements ContentSource {
  final String name;
  final String path;
  final EntryInfo fileInfo;
  final TarFileSystem fileSystem;

  TarFileResource(TarFileSystem fileSystem, String name, String path, EntryInfo fileInfo) {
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
    // Stays false on every exit except the successful return, so the finally block closes the tar
    // stream when the entry is missing, is a directory, or reading fails.
    boolean success = false;
    TarArchiveInputStream in = new TarArchiveInputStream(AbstractArchiveFileSystem.buffer(Files.newInputStream(fileSystem.archive)));
    try {
      TarArchiveEntry entry;
      while ((entry = in.getNextTarEntry()) != null) {
        if (AppBundlePath.of(entry.getName()).getPath().equals(path)) {
          if (entry.isDirectory()) {
            throw new IOException("Entry for " + path + " is directory.");
          }
          // the returned stream takes ownership of the tar stream and closes it
          success = true;
          return new TarEntryInputStream(this, in, in);
        }
      }
      throw new IOException("No entry for " + path + " found in " + fileSystem.archive + ".");
    } finally {
      if (!success) {
        in.close();
      }
    }
  }

  @Override
  public void readInto(@NotNull Path target, @NotNull FileOperations operations,
      @NotNull PackOptions options, @NotNull Cancellation cancellation) throws IOException {
    try (InputStream in = createStream()) {
      // Closing the entry stream after the copy, or on failure, also closes the tar stream behind
      // it.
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
