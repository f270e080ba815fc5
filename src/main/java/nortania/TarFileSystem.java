/*
 * Presents a tar archive as a browsable directory tree rooted at entryPath. The first successful
 * getSpace scans every entry into a CachedTree. Views made by resolve and getParent receive that
 * same index reference, so it is shared rather than rebuilt. Listings come from the index, while
 * unpack streams the archive once more from the start and copies the selected entries as it passes
 * them.
 */
package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TarFileSystem extends AbstractArchiveFileSystem {
  private static final NamedLogger log = LoggerFactory.getLogger("filesystem.tar");

  /**
   * Null until the first successful getSpace(). Views created while it is still null build their own
   * index.
   */
  private @Nullable CachedTree index;

  public TarFileSystem(@NotNull Path archive) {
    this(archive, AppBundlePath.ROOT, null);
  }

  private TarFileSystem(@NotNull Path archive, AppBundlePath entryPath, @Nullable CachedTree index) {
    super(archive, entryPath);
    this.index = index;
  }

  @Override
  @SneakyThrows
  public synchronized @NotNull DiskSpace getSpace(String pattern) {
    if (index == null) {
      CachedTree idx = new CachedTree();
      try (TarArchiveInputStream in = new TarArchiveInputStream(buffer(Files.newInputStream(archive)))) {
        TarArchiveEntry entry;
        while ((entry = in.getNextTarEntry()) != null) {
          boolean directory = entry.isDirectory();
          AppBundlePath path = AppBundlePath.of(entry.getName());
          // Entries naming the archive root itself are only logged and left out of the index.
          if (path.isRoot()) {
            log.debug("Skipping root entry in file " + archive);
            continue;
          }
          long lastModified = entry.getLastModifiedDate().getTime();
          // getRealSize is recorded, the same value unpack later passes to the copy.
          long size = entry.getRealSize();
          // The mode bits are stored as a POSIX permission string in the rwxr-xr-x form.
          String attributes = PosixFilePermissions.toString(FilePermissions.fromBits(entry.getMode()));
          idx.add(path, directory, lastModified, size, attributes);
        }
        idx.build(archive);
        // Assigned only after build succeeds, so a failed read leaves index null and the next
        // getSpace() tries again.
        index = idx;
      } catch (NoSuchFileException ex) {
        // A missing archive becomes a FileNotFoundException, and one thrown directly passes
        // through unchanged, so neither reaches the clause below that logs and returns an empty
        // listing.
        throw new FileNotFoundException(ex.getMessage());
      } catch (FileNotFoundException ex) {
        throw ex;
      } catch (IOException ex) {
        log.error("Could not read tar.gz file " + archive, ex);
        return new DiskSpace(Collections.emptyList(), null);
      }
    }
    return index.list(entryPath, pattern);
  }

  @Override
  public @NotNull ContentSource openSource(EntryInfo fileInfo, FileOperations operations) {
    String name = fileInfo.getName();
    // The full archive path is this view's entryPath joined with the entry name, which
    // TarFileResource compares against each entry while scanning.
    String filePath = AppBundlePath.resolve(entryPath, name).toPathString();
    return new TarFileResource(this, name, filePath, fileInfo);
  }

  @Override
  public FileRoot resolve(EntryInfo fileInfo) {
    Check.isTrue(fileInfo.isDirectory());
    if (fileInfo.isRoot()) {
      return getParent();
    }
    // Reads index under the same lock that getSpace() writes it with.
    synchronized (this) {
      return new TarFileSystem(archive, AppBundlePath.resolve(entryPath, fileInfo.getName()), index);
    }
  }

  @Override
  public @NotNull FileRoot resolve(Path directory) {
    try {
      // Example: archive /data/a.tar and directory /data/a.tar/docs give relPath docs and a view
      // at docs. /data/other gives ../other and falls through to a plain Directory.
      Path relPath = archive.relativize(directory);
      if ((relPath.getNameCount() == 0) || !"..".equals(relPath.getName(0).toString())) {
        synchronized (this) {
          return new TarFileSystem(archive, AppBundlePath.of(relPath.toString()), index);
        }
      }
    } catch (IllegalArgumentException ignored) {}
    return Directory.of(directory);
  }

  @Override
  public @NotNull FileRoot getParent() {
    if (entryPath.isRoot()) {
      // At the archive's top level, going up leaves the archive for the directory that contains
      // the file.
      return Directory.of(archive.getParent());
    }
    synchronized (this) {
      return new TarFileSystem(archive, entryPath.getParent(), index);
    }
  }

  @Override
  @SneakyThrows
  public boolean unpack(Set paths, Path target, FileOperations operations,
      PackOptions options, Cancellation cancellation, CopyErrorHandler errorHandler) {
    // getSpace() must have built the index first.
    if (index == null) {
      throw new FileSystemException();
    }
    Set<AppBundlePath> copyDirs = new HashSet<>();
    Set<AppBundlePath> copyFiles = new HashSet<>();
    // collect fills copyDirs and copyFiles with full archive paths, which is why the loop below
    // matches them against each entry's untrimmed path.
    index.collect(paths, entryPath, copyDirs, copyFiles);
    if (copyDirs.isEmpty() && copyFiles.isEmpty()) {
      // An empty selection returns false, the same result as an abort.
      return false;
    }
    CopyContext copyContext = new CopyContext(target, operations, options, cancellation, errorHandler);
    copyContext.setTotals(copyDirs.size(), copyFiles.size());
    try (TarArchiveInputStream archiveStream = new TarArchiveInputStream(buffer(Files.newInputStream(archive)))) {
      TarArchiveEntry archiveEntry;
      while ((archiveEntry = archiveStream.getNextTarEntry()) != null) {
        AppBundlePath path = AppBundlePath.of(archiveEntry.getName());
        // Null for entries outside this view's directory, which are skipped. For the rest, this is
        // the destination path handed to the copy.
        AppBundlePath targetPath = path.relativeTo(entryPath);
        if (targetPath != null) {
          if (archiveEntry.isDirectory()) {
            if (copyDirs.contains(path)) {
              // A selected directory is checked with the entry's modification time and mode, and a
              // false result stops the whole extraction.
              if (!copyContext.checkDirectory(targetPath, FilePermissions.toAttributes(archiveEntry.getLastModifiedDate(),
                  archiveEntry.getMode()))) {
                return false;
              }
            }
            continue;
          }
          if (copyFiles.contains(path)) {
            BasicFileAttributes attributes = FilePermissions.toAttributes(archiveEntry.getLastModifiedDate(), archiveEntry.getMode());
            // copyEntry reads the current entry's data straight from archiveStream, so it must run
            // before getNextTarEntry advances. Only ABORT ends extraction early.
            if (copyContext.copyEntry(archiveStream, targetPath, null, archiveEntry.getRealSize(), attributes)
                == ErrorChoice.ABORT) {
              return false;
            }
          }
        }
      }
    }
    return true;
  }
}
