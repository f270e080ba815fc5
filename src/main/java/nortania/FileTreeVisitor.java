/*
 * Turns a Files.walkFileTree walk into a flat, ordered list in a PackContext: a DirIn entry on
 * entering each directory, a File entry per file and a DirOut entry on leaving. currentDir follows
 * the walk as a bundle path, stepping to a child on entry and back to the parent on exit, so each
 * entry's location mirrors its nesting. Directory and file counters rise alongside. Any visit
 * failure is rethrown and ends the walk.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;

class FileTreeVisitor implements FileVisitor<Path> {
  final PackContext scan;
  private AppBundlePath currentDir;

  FileTreeVisitor(final PackContext scan) {
    this.scan = scan;
    // Starting at ROOT makes the walk's start directory a child of ROOT named by its file name.
    this.currentDir = AppBundlePath.ROOT;
  }

  @Override
  public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
    return enterDirectory(dir, attrs);
  }

  @Override
  public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
    return recordFile(file, attrs);
  }

  @Override
  public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
    return onVisitFailure(file, exc);
  }

  @Override
  public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
    return exitDirectory(dir, exc);
  }

  public FileVisitResult enterDirectory(final Path path, final BasicFileAttributes attrs) {
    Objects.requireNonNull(path);
    Objects.requireNonNull(attrs);

    // Descending before recording gives the DirIn entry the directory's own location.
    currentDir = currentDir.child(path.getFileName());

    scan.directoryCount++;

    scan.entries.add(new FileEntry(path, currentDir, EntryKind.DirIn, attrs));
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult recordFile(final Path path, final BasicFileAttributes attrs) {
    Objects.requireNonNull(path);
    Objects.requireNonNull(attrs);

    // Files leave currentDir unchanged; their location is only derived from it.
    final AppBundlePath location = currentDir.child(path.getFileName());

    scan.fileCount++;

    scan.entries.add(new FileEntry(path, location, EntryKind.File, attrs));
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult onVisitFailure(final Path path, final IOException exc)
      throws IOException {
    throw exc;
  }

  public FileVisitResult exitDirectory(final Path path, final IOException exc) throws IOException {
    Objects.requireNonNull(path);

    // Rethrown before the DirOut entry is added and before currentDir moves up, so the walk stops
    // here.
    if (exc != null) {
      throw exc;
    }

    // Recorded before moving up, so DirIn and DirOut of a directory share one location; e.g. a
    // start directory a holding x yields DirIn at a, File at a's child x, DirOut at a.
    scan.entries.add(new FileEntry(path, currentDir, EntryKind.DirOut, null));

    currentDir = currentDir.parent();
    return FileVisitResult.CONTINUE;
  }
}
