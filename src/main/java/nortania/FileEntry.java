/*
 * Records one scanned path with its location inside the bundle, its kind and its file attributes,
 * which are null for DirOut entries; toString gives the path.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.Nullable;

public final class FileEntry {
  public final Path path;

  public final AppBundlePath location;

  public final EntryKind kind;

  // Attributes are not available in kind DirOut.
  public final BasicFileAttributes attributes;

  FileEntry(final Path path, final AppBundlePath location, final EntryKind kind, @Nullable final BasicFileAttributes attributes) {
    this.path = path;
    this.location = location;
    this.kind = kind;
    this.attributes = attributes;
  }

  @Override
  public String toString() {
    return path.toString();
  }
}
