package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local folder as a FileRoot. of, forPath and fromPath are the one factory; resolve(EntryInfo)
 * opens an entry as a FileRoot, while resolvePath (and getDescriptor) give the entry's Path.
 */
public final class Directory implements FileRoot {
  static final NamedLogger LOG = LoggerFactory.getLogger("filesystem");

  private final Path path;

  private Directory(@NotNull final Path path) {
    this.path = path;
  }

  @NotNull
  public static Directory of(@NotNull final Path path) {
    return new Directory(path.toAbsolutePath().normalize());
  }

  @NotNull
  public static Directory forPath(@NotNull final Path path) {
    return of(path);
  }

  @NotNull
  public static Directory fromPath(@NotNull final Path path) {
    return of(path);
  }

  /**
   * Lists the folder: the ".." entry when there is a parent, then the children whose names match
   * pattern (null matches all), with the free space of the folder's store as the text.
   */
  @Override
  @NotNull
  public DiskSpace getSpace(@Nullable final String pattern) throws FileNotFoundException {
    final List<EntryInfo> items = new ArrayList<>();
    final Path parent = path.getParent();
    if (parent != null) {
      items.add(EntryInfo.parentEntry(parent));
    }
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
      for (final Path child : stream) {
        final Path fileName = child.getFileName();
        if (fileName == null || !CachedTree.matches(pattern, fileName.toString())) {
          continue;
        }
        items.add(describe(child));
      }
    } catch (NoSuchFileException | NotDirectoryException ex) {
      throw new FileNotFoundException(path.toString());
    } catch (IOException ex) {
      LOG.error("Failed to list " + path, ex);
      throw new FileNotFoundException(path + ": " + ex.getMessage());
    }
    final DiskSpace space = new DiskSpace(items, null);
    try {
      final FileStore store = Files.getFileStore(path);
      space.update(store.getUsableSpace(), store.getTotalSpace());
    } catch (IOException ex) {
      LOG.debug("Failed to read free space of " + path);
    }
    return space;
  }

  /**
   * The entry for one file; a broken link is listed as a file with its own attributes.
   */
  @NotNull
  static EntryInfo describe(@NotNull final Path file) {
    final String name = file.getFileName() != null ? file.getFileName().toString() : file.toString();
    BasicFileAttributes attributes;
    try {
      attributes = Files.readAttributes(file, BasicFileAttributes.class);
    } catch (IOException ex) {
      try {
        attributes = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      } catch (IOException ex2) {
        return new EntryInfo(name, false, -1, 0, "", name.startsWith("."), file);
      }
    }
    boolean hidden = name.startsWith(".");
    String text = "";
    try {
      final PosixFileAttributes posix = Files.readAttributes(file, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      text = PosixFilePermissions.toString(posix.permissions());
    } catch (IOException | UnsupportedOperationException ex) {
      try {
        final DosFileAttributes dos = Files.readAttributes(file, DosFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        text = (dos.isReadOnly() ? "R" : "") + (dos.isHidden() ? "H" : "") + (dos.isSystem() ? "S" : "") + (dos.isArchive() ? "A" : "");
        hidden |= dos.isHidden();
      } catch (IOException | UnsupportedOperationException ignored) {
        // no attribute text on this file system
      }
    }
    final boolean directory = attributes.isDirectory();
    return new EntryInfo(name, directory, directory ? 0 : attributes.size(), attributes.lastModifiedTime().toMillis(), text, hidden, file);
  }

  @Override
  @NotNull
  public ContentSource openSource(@NotNull final EntryInfo info, @NotNull final FileOperations operations) {
    return new LocalFile(resolvePath(info));
  }

  @Override
  @NotNull
  public Path getPath() {
    return path;
  }

  @Override
  @Nullable
  public FileRoot getParent() {
    final Path parent = path.getParent();
    return parent == null ? null : of(parent);
  }

  @Override
  public String getName() {
    final Path fileName = path.getFileName();
    return fileName == null ? path.toString() : fileName.toString();
  }

  /**
   * A folder below another one: going to the parent root leaves it.
   */
  @Override
  public boolean isRemovable() {
    return path.getParent() != null;
  }

  /**
   * Opens a folder entry, ".." as the parent folder, and a zip, tar, gz or 7z file as an archive view;
   * null for other files and for ".." at a root.
   */
  @Override
  @Nullable
  public FileRoot resolve(@NotNull final EntryInfo entry) {
    if (entry.isParentEntry()) {
      return getParent();
    }
    final Path child = resolvePath(entry);
    if (entry.isDirectory()) {
      return of(child);
    }
    return AbstractArchiveFileSystem.open(child);
  }

  @Override
  @NotNull
  public FileRoot resolve(@NotNull final Path path) {
    return of(path);
  }

  /**
   * The entry's path in this folder; ".." gives the parent folder (or this one at a root).
   */
  @NotNull
  public Path resolvePath(@NotNull final EntryInfo entry) {
    if (entry.isParentEntry()) {
      return path.getParent() != null ? path.getParent() : path;
    }
    return path.resolve(entry.getName());
  }

  @NotNull
  public Path getDescriptor(@NotNull final EntryInfo entry) {
    return resolvePath(entry);
  }

  /**
   * The paths of the selected entries, leaving out "..".
   */
  @NotNull
  public Set<Path> filter(@NotNull final Set<EntryInfo> entries) {
    final Set<Path> result = new LinkedHashSet<>();
    for (final EntryInfo entry : entries) {
      if (!entry.isParentEntry()) {
        result.add(resolvePath(entry));
      }
    }
    return result;
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof Directory && path.equals(((Directory) other).path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path.toString();
  }

  /**
   * A local file as content.
   */
  static final class LocalFile implements ContentSource {
    private final Path file;

    LocalFile(@NotNull final Path file) {
      this.file = file;
    }

    @Override
    public String getName() {
      return String.valueOf(file.getFileName());
    }

    @Override
    @NotNull
    public InputStream createStream() throws IOException {
      return Files.newInputStream(file);
    }

    @Override
    public void readInto(@NotNull final Path destPath, @NotNull final FileOperations operations,
        @NotNull final PackOptions packOptions, @NotNull final Cancellation cancellation) throws IOException {
      try (InputStream in = createStream()) {
        StreamCopier.copy(in, length(), destPath, operations, packOptions, cancellation);
      }
    }

    @Override
    public long length() {
      try {
        return Files.size(file);
      } catch (IOException ex) {
        return -1;
      }
    }

    @Override
    public void close() {
    }
  }
}
