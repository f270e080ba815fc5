/*
 * Presents a 7z archive as a browsable file root. create runs one 7z listing, fills a CachedTree
 * and derives a SHA-1 checksum. Each view onto a folder inside the archive is a new instance that
 * shares that tree and differs only in its relative path. Lookups and child or parent navigation
 * read the tree, while unpack copies selected entries out by writing a UTF-8 list file and running
 * 7z extraction, through a temporary folder when the view is below the archive root.
 */
package nortania;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.miratra.util.io.ProcessException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArchiveFileSystem extends AbstractArchiveFileSystem {
  static final NamedLogger LOG = LoggerFactory.getLogger("filesystem.7z");

  private final CachedTree tree;
  final String checksum;
  final String sevenZipPath;
  final TempFolderSupplier tempFolders;
  final ProcessEnvironment environment;

  /**
   * Returns null when SHA-1 is unavailable, the listing fails or it yields no entries; the tree is
   * finished only after a non-empty listing, and the digest handed to the listing process becomes
   * the hex checksum.
   */
  @Nullable
  public static FileRoot create(Path archivePath, String sevenZipPath, TempFolderSupplier tempFolderSupplier, ProcessEnvironment environmentProvider) {
    MessageDigest hash;
    try {
      hash = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException ex) {
      LOG.error("Failed to create hash", ex);
      return null;
    }
    CachedTree tree = new CachedTree();
    SevenZipProcess process = new HashingProcess(sevenZipPath, "l", environmentProvider, hash, tree);
    process.addArgument(archivePath.toString());
    try {
      process.execute();
      if (tree.isEmpty()) {
        return null;
      }
      tree.finish(archivePath);
    } catch (ProcessException ex) {
      LOG.error("Failed to read " + archivePath, ex);
      return null;
    }

    String checksum = Hex.encode(hash.digest(), false);
    return new ArchiveFileSystem(archivePath, RelativePath.ROOT, tree, checksum, sevenZipPath, tempFolderSupplier, environmentProvider);
  }

  private ArchiveFileSystem(Path archivePath, RelativePath relativePath, CachedTree tree, String checksum,
      String sevenZipPath, TempFolderSupplier tempFolderSupplier, ProcessEnvironment environmentProvider) {
    super(archivePath, relativePath);
    this.tree = tree;
    this.checksum = checksum;
    this.sevenZipPath = sevenZipPath;
    this.tempFolders = tempFolderSupplier;
    this.environment = environmentProvider;
  }

  @Override
  @NotNull
  public DiskSpace getSpace(@Nullable String pattern) {
    DiskSpace info = tree.lookup(relativePath, pattern);
    // A null lookup is turned into an IllegalStateException so the @NotNull contract holds.
    if (info == null) {
      throwNullReturn(0);
    }
    return info;
  }

  @Override
  @NotNull
  public ContentSource openSource(EntryInfo entry, FileOperations operations) {
    String name = entry.getName();
    String file = RelativePath.of(relativePath, name).asString();
    return new NodeEntry(this, name, operations, file, entry);
  }

  @Override
  public FileRoot getParent() {
    // At the archive root the parent is the real folder containing the archive file, which leaves
    // the archive view.
    if (relativePath.isRoot()) {
      return Directory.forPath(archive.getParent());
    }

    synchronized (this) {
      return new ArchiveFileSystem(archive, relativePath.parent(), tree, checksum, sevenZipPath, tempFolders, environment);
    }
  }

  @Override
  public FileRoot resolve(EntryInfo entry) {
    Preconditions.checkTrue(entry.isDirectory());
    // A root entry maps back to the parent of this view rather than to a child.
    if (entry.isRoot()) {
      return getParent();
    }

    synchronized (this) {
      return new ArchiveFileSystem(archive, RelativePath.of(relativePath, entry.getName()), tree, checksum, sevenZipPath, tempFolders, environment);
    }
  }

  @Override
  @NotNull
  public FileRoot resolve(Path file) {
    try {
      Path relative = archive.relativize(file);
      // A first element ".." means the path lies outside the archive: for archive /a/x.7z, the
      // file /a/y gives "../y", while /a/x.7z/d gives "d" and becomes a view on that folder.
      if (relative.getNameCount() == 0 || !"..".equals(relative.getName(0).toString())) {
        synchronized (this) {
          FileRoot result = new ArchiveFileSystem(archive, RelativePath.of(relative.toString()), tree, checksum, sevenZipPath, tempFolders, environment);
          if (result == null) {
            throwNullReturn(1);
          }
          return result;
        }
      }
    } catch (IllegalArgumentException ex) {
      // the path cannot be made relative to the archive; fall back to a plain directory
    }
    Directory result = Directory.forPath(file);
    if (result == null) {
      throwNullReturn(2);
    }
    return result;
  }

  @Override
  public boolean unpack(Set files, Path targetPath, FileOperations operations, PackOptions progress,
      Cancellation cancellation, CopyErrorHandler handler) throws IOException {
    // LinkedHashSet keeps the order collect produces, so folders are created and files are listed
    // and moved in that order.
    Set folderPaths = new LinkedHashSet();
    Set filePaths = new LinkedHashSet();
    tree.collect(files, relativePath, folderPaths, filePaths);
    // Nothing under this view matched the selection, so no work is done.
    if (folderPaths.isEmpty() && filePaths.isEmpty()) {
      return false;
    }

    for (Iterator iterator = folderPaths.iterator(); iterator.hasNext();) {
      RelativePath directory = (RelativePath) iterator.next();
      String folderName = directory.relativeTo(relativePath).asString();
      progress.setText("Creating directory " + folderName);
      // resolveInside rejects names that normalize to a location outside targetPath before any
      // folder is made.
      operations.createDirectory(resolveInside(targetPath, folderName));
    }
    progress.setProgress(1, 10);

    if (filePaths.size() > 0) {
      for (Iterator iterator = filePaths.iterator(); iterator.hasNext();) {
        RelativePath file = (RelativePath) iterator.next();
        String entryName = file.relativeTo(relativePath).asString();
        Path targetFile = resolveInside(targetPath, entryName);
        progress.setText("Ensure no file " + entryName + " exists");
        // Existing targets are deleted first. The handler decides whether to overwrite and, after
        // a failed delete, whether to retry, because the loop repeats until delete succeeds or the
        // handler declines.
        if (Files.exists(targetFile, LinkOption.NOFOLLOW_LINKS)) {
          LOG.info("File exists " + targetFile);
          if (!handler.acceptFile(targetFile)) {
            return false;
          }
          while (true) {
            try {
              operations.delete(targetFile);
              break;
            } catch (IOException ex) {
              LOG.error("Failed to delete " + file, ex);
              if (!handler.continueAfterError(targetFile, ex)) {
                return false;
              }
            }
          }
        }
      }
      progress.setProgress(2, 10);

      Path tempDirectory = null;
      // 7z extracts with the full path stored in the archive, so below the root the files go into
      // a temporary folder inside targetPath and are moved up afterwards; at the root they go
      // straight to targetPath.
      if (!relativePath.isRoot()) {
        progress.setText("Creating temp directory");
        tempDirectory = Files.createTempDirectory(targetPath, "unpack-");
      }
      progress.setText("Unpacking files");
      try {
        Path listFilePath = Files.createTempFile(tempFolders.getObject(), "unpack-" + archive.getFileName().toString(), ".txt");
        try {
          writeListFile(filePaths, listFilePath);

          // A separate "--help" run is made only to read the 7z banner version, which decides
          // whether the newer switches are passed.
          SevenZipProcess help = new SevenZipProcess(sevenZipPath, "--help", environment);
          try {
            help.execute();
          } catch (ProcessException ex) {
            throw new IOException(ex.getMessage(), ex);
          }
          boolean modern = help.hasModernSwitches();

          SevenZipProcess process = new ExtractListProcess(this, sevenZipPath, "x", environment, filePaths, progress, modern);
          process.addArgument("-o" + (tempDirectory != null ? tempDirectory : targetPath).toString());
          if (modern) {
            // -aos tells 7z to skip files that already exist, and -bb2 raises its output detail.
            process.addArgument("-aos");
            process.addArgument("-bb2");
          }
          process.addArgument(archive.toString());
          // The "@" argument makes 7z read the entry names from the list file written above, one
          // per line.
          process.addArgument("@" + listFilePath.toString());
          try {
            process.execute();
          } catch (ProcessException ex) {
            throw new IOException(ex.getMessage(), ex);
          }
        } finally {
          operations.delete(listFilePath);
        }
        progress.setProgress(8, 10);

        if (tempDirectory != null) {
          for (Iterator iterator = filePaths.iterator(); iterator.hasNext();) {
            RelativePath file = (RelativePath) iterator.next();
            String entryName = file.relativeTo(relativePath).asString();
            progress.setText("Moving from temp directory " + entryName);
            // Example: with this view at "a/b", the entry "a/b/c.txt" is extracted to
            // temp/a/b/c.txt and moved to targetPath/c.txt.
            operations.move(tempDirectory.resolve(file.asString()), targetPath.resolve(entryName), new CopyOption[0]);
          }
        }
      } finally {
        if (tempDirectory != null) {
          progress.setProgress(9, 10);
          progress.setText("Deleting temp directory " + tempDirectory.getFileName());
          // The temporary folder is removed even if extraction or a move throws.
          Files.walkFileTree(tempDirectory, new TreeDeleter(this, operations));
        }
      }
    }

    return true;
  }

  /**
   * Normalizes both paths and requires the result to stay under the target; for example, target /t
   * with entry "../x" gives /x and throws IOException.
   */
  private static Path resolveInside(Path targetPath, String entryName) throws IOException {
    Path base = targetPath.normalize();
    Path resolved = targetPath.resolve(entryName).normalize();
    if (!resolved.startsWith(base)) {
      throw new IOException("Archive entry '" + entryName + "' points outside the target directory");
    }
    return resolved;
  }

  /**
   * Writes one archive path per line in UTF-8, matching the -scsUTF-8 switch that every
   * SevenZipProcess passes, so 7z reads the list in that charset.
   */
  private void writeListFile(Set files, Path listFilePath) throws IOException {
    try (BufferedWriter fileWriter = new BufferedWriter(Files.newBufferedWriter(listFilePath, StandardCharsets.UTF_8))) {
      for (Iterator iterator = files.iterator(); iterator.hasNext();) {
        RelativePath file = (RelativePath) iterator.next();
        fileWriter.write(file.asString());
        fileWriter.newLine();
      }
    }
  }

  private static void throwNullReturn(int i) {
    throw new IllegalStateException(String.format("@NotNull method must not return null"));
  }
}
