/*
 * Presents a zip archive as a browsable directory tree rooted at entryPath. getSpace reads the
 * central directory once through ZipFile into a CachedTree that derived views share by reference.
 * unpack instead streams the local entries from the start and copies those the index selected. No
 * permissions are recorded, and extracted entries get neither size nor attributes.
 */
package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ZipFileSystem extends AbstractArchiveFileSystem {
  private static final NamedLogger log = LoggerFactory.getLogger("filesystem.zip");

  /**
   * Null until a getSpace call succeeds, and passed unchanged to every view made by resolve or
   * getParent.
   */
  private @Nullable CachedTree index;
  
  public ZipFileSystem(@NotNull Path archive) {
    this(archive, AppBundlePath.ROOT, null);
  }
  
  private ZipFileSystem(@NotNull Path archive, AppBundlePath entryPath, @Nullable CachedTree index) {
    super(archive, entryPath);
    this.index = index;
  }
  
  @Override
  @SneakyThrows
  public synchronized @NotNull DiskSpace getSpace(String pattern) {
    if (index == null) {
      CachedTree idx = new CachedTree();
      try (FileChannel channel = FileChannel.open(archive); ZipFile zipFile = new ZipFile(channel)) {
        Enumeration<ZipArchiveEntry> en = zipFile.getEntries();
        while (en.hasMoreElements()) {
          ZipArchiveEntry entry = en.nextElement();
          boolean directory = entry.isDirectory();
          String entryPathName = entry.getName();
          try {
            // Paths.get only tests whether the name is a legal path on this platform, and its
            // result is discarded.
            Paths.get(entryPathName);
          } catch (InvalidPathException ex) {
            log.debug("Invalid file name " + entryPathName);
            // Example: on a platform that rejects '?', a name a?b.txt is listed as a_b.txt. Other
            // characters are left as they are.
            entryPathName = entryPathName.replace('?', '_');
          }
          AppBundlePath path = AppBundlePath.of(entryPathName);
          long lastModified = entry.getLastModifiedDate().getTime();
          long size = entry.getSize();
          // Attributes are recorded as an empty string because no permission string is built for
          // zip entries.
          idx.add(path, directory, lastModified, size, "");
        }
        idx.build(archive);
        // Assigned only after build succeeds, so a failed read leaves index null and the next
        // getSpace() tries again.
        index = idx;
      } catch (NoSuchFileException ex) {
        // A missing archive becomes FileNotFoundException, and one thrown directly passes through,
        // so only other read errors reach the logging clause that returns an empty listing.
        throw new FileNotFoundException(ex.getMessage());
      } catch (FileNotFoundException ex) {
        throw ex;
      } catch (IOException ex) {
        log.error("Could not read zip file " + archive, ex);
        return new DiskSpace(Collections.emptyList(), null);
      }
    }
    return index.list(entryPath, pattern);
  }
  
  @Override
  public @NotNull ContentSource openSource(EntryInfo fileInfo, FileOperations operations) {
    String name = fileInfo.getName();
    // Produces the exact entry name ZipFileResource looks up in the archive.
    String filePath = AppBundlePath.resolve(entryPath, name).toPathString();
    return new ZipFileResource(this, name, filePath, fileInfo);
  }

  @Override
  public FileRoot resolve(EntryInfo fileInfo) {
    Check.isTrue(fileInfo.isDirectory());
    if (fileInfo.isRoot()) {
      return getParent();
    }
    synchronized (this) {
      return new ZipFileSystem(archive, AppBundlePath.resolve(entryPath, fileInfo.getName()), index);
    }
  }
  
  @Override
  public @NotNull FileRoot resolve(Path directory) {
    try {
      // Example: archive /data/a.zip with directory /data/a.zip/docs yields a view at docs.
      // /data/other yields ../other and ends in a plain Directory, as does an
      // IllegalArgumentException from relativize.
      Path relPath = archive.relativize(directory);
      if ((relPath.getNameCount() == 0) || !"..".equals(relPath.getName(0).toString())) {
        synchronized (this) {
          return new ZipFileSystem(archive, AppBundlePath.of(relPath.toString()), index);
        }
      }
    } catch (IllegalArgumentException ignored) {
    }
    return Directory.of(directory);
  }
  
  @Override
  public @NotNull FileRoot getParent() {
    if (entryPath.isRoot()) {
      return Directory.of(archive.getParent());
    }
    synchronized (this) {
      return new ZipFileSystem(archive, entryPath.getParent(), index);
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
    // Both sets hold full archive paths, matched below against each entry's untrimmed name.
    index.collect(paths, entryPath, copyDirs, copyFiles);
    if (copyDirs.isEmpty() && copyFiles.isEmpty()) {
      return false;
    }

    CopyContext copyContext = new CopyContext(target, operations, options, cancellation, errorHandler);
    copyContext.setTotals(copyDirs.size(), copyFiles.size());

    // The arguments select UTF-8 names, use of Unicode extra fields, and reading of stored entries
    // that carry a data descriptor.
    try (ArchiveInputStream archiveStream = new ZipArchiveInputStream(Files.newInputStream(archive),
        "UTF8", true, true)) {
      ArchiveEntry archiveEntry;
      while ((archiveEntry = archiveStream.getNextEntry()) != null) {
        AppBundlePath path = AppBundlePath.of(archiveEntry.getName());
        AppBundlePath targetPath = path.relativeTo(entryPath);
        if (targetPath != null) {
          if (archiveEntry.isDirectory()) {
            if (copyDirs.contains(path)) {
              // Selected directories are checked without attributes, and false stops the
              // extraction.
              if (!copyContext.checkDirectory(targetPath, null)) {
                return false;
              }
            }
          } else {
            if (copyFiles.contains(path)) {
              // Copies from the stream's current entry with size -1 and no attributes. Only ABORT
              // ends extraction early.
              if (copyContext.copyEntry(archiveStream, targetPath, null, -1, null) == ErrorChoice.ABORT) {
                return false;
              }
            }
          }
        }
      }
    }
    return true;
  }
}
