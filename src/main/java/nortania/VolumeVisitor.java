/*
 * Collects the volumes below the walked directory, for /Volumes on macOS. The start directory is
 * descended; each other directory reached is loaded as a FileStoreInfo and added to results
 * whatever load returns, and its subtree is then skipped, so only direct subdirectories are kept.
 * Files and failed visits are passed over.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class VolumeVisitor extends SimpleFileVisitor {
  final Path root;
  final List results;

  VolumeVisitor(final Path root, final List results) {
    this.root = root;
    this.results = results;
  }

  @Override
  public FileVisitResult preVisitDirectory(final Object dir, final BasicFileAttributes attrs) {
    return visitSubdirectory((Path) dir, attrs);
  }

  @Override
  public FileVisitResult visitFileFailed(final Object file, final IOException exc) {
    return onVisitFailure((Path) file, exc);
  }

  public FileVisitResult visitSubdirectory(final Path dir, final BasicFileAttributes attrs) {
    // Compared by identity with the root path handed to the walk.
    if (dir == root) {
      return FileVisitResult.CONTINUE;
    } else {
      final FileStoreInfo info = new FileStoreInfo(dir);
      info.load();
      results.add(info);
      return FileVisitResult.SKIP_SUBTREE;
    }
  }

  public FileVisitResult onVisitFailure(final Path file, final IOException exc) {
    // Unreadable entries do not stop the walk.
    return FileVisitResult.CONTINUE;
  }
}
