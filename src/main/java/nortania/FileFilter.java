/*
 * Accepts every file, directory and root by default; a subclass overrides a method to reject some
 * of them.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public abstract class FileFilter {
  public boolean acceptFile(final Path path, final AppBundlePath location, final BasicFileAttributes attributes) {
    return true;
  }

  public boolean acceptDirectory(
          final Path path,
          final AppBundlePath location,
          final BasicFileAttributes attributes) {
    return true;
  }

  public boolean acceptRoot(final Path path) {
    return true;
  }
}
