package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a folder tree bottom-up through FileOperations (links are deleted, not followed). A
 * failed delete is logged and the walk goes on, so as much as possible is removed.
 */
class TreeDeleter extends SimpleFileVisitor<Path> {
  final FileOperations operations;

  TreeDeleter(@NotNull ArchiveFileSystem fileSystem, @NotNull FileOperations operations) {
    this.operations = operations;
  }

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
    delete(file);
    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult visitFileFailed(Path file, IOException exc) {
    delete(file);
    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
    delete(dir);
    return FileVisitResult.CONTINUE;
  }

  private void delete(Path path) {
    try {
      operations.delete(path);
    } catch (IOException ex) {
      ArchiveFileSystem.LOG.error("Failed to delete " + path, ex);
    }
  }
}
