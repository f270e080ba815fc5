package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One item of a folder listing (DiskSpace.getItems): a file or folder of a local directory or of
 * an archive, or the ".." entry that leads to the parent folder. Immutable.
 */
public final class EntryInfo {
  public static final String PARENT_NAME = "..";

  private final String name;
  private final boolean directory;
  private final boolean parentEntry;
  private final boolean hidden;
  private final long size;
  private final long lastModified;
  private final String attributes;
  @Nullable
  private final Path path;

  EntryInfo(@NotNull final String name, final boolean directory, final long size, final long lastModified,
      @NotNull final String attributes, final boolean hidden, @Nullable final Path path) {
    this(name, directory, false, hidden, size, lastModified, attributes, path);
  }

  private EntryInfo(final String name, final boolean directory, final boolean parentEntry, final boolean hidden,
      final long size, final long lastModified, final String attributes, @Nullable final Path path) {
    this.name = name;
    this.directory = directory;
    this.parentEntry = parentEntry;
    this.hidden = hidden;
    this.size = size;
    this.lastModified = lastModified;
    this.attributes = attributes;
    this.path = path;
  }

  /**
   * The ".." entry of a listing; path is the folder it leads to, if known.
   */
  @NotNull
  static EntryInfo parentEntry(@Nullable final Path path) {
    return new EntryInfo(PARENT_NAME, true, true, false, 0, 0, "", path);
  }

  /**
   * The name inside its folder, ".." for the parent entry.
   */
  @NotNull
  public String getName() {
    return name;
  }

  public boolean isDirectory() {
    return directory;
  }

  public boolean isFile() {
    return !directory;
  }

  /**
   * True for the ".." entry, which leads to the parent folder.
   */
  public boolean isParentEntry() {
    return parentEntry;
  }

  /**
   * The ".." entry, under the name the archive views use.
   */
  public boolean isRoot() {
    return parentEntry;
  }

  public boolean isHidden() {
    return hidden;
  }

  /**
   * The size in bytes; 0 for folders, -1 when unknown.
   */
  public long getSize() {
    return size;
  }

  /**
   * Modification time in milliseconds since the epoch, 0 when unknown.
   */
  public long getLastModified() {
    return lastModified;
  }

  /**
   * Attribute text, such as "rwxr-xr-x" or "RHSA"; empty when there are none.
   */
  @NotNull
  public String getAttributes() {
    return attributes;
  }

  /**
   * Where the entry lies: the file's path for local entries, the archive path followed by the
   * location inside for archive entries (for example /a/x.zip/docs/f.txt).
   */
  public Path getRelativePath() {
    return path;
  }

  @Override
  public String toString() {
    return name;
  }
}
