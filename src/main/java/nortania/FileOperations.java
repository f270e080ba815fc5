package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * The file system writes of the file manager's tasks. It remembers the folders each write changed;
 * release (finish and flush are the same call) hands them to the change listeners, which refresh
 * the panels showing them.
 */
public class FileOperations {
  static final NamedLogger LOG = LoggerFactory.getLogger("fileops");

  private final Set<Path> changed = new LinkedHashSet<>();
  private final List<Consumer<Set<Path>>> listeners = new ArrayList<>();

  public FileOperations(@NotNull final ProcessEnvironment environment) {
  }

  public void createDirectory(@NotNull final Path dir) throws IOException {
    if (!Files.isDirectory(dir)) {
      Files.createDirectory(dir);
      touched(dir);
    }
  }

  @SneakyThrows
  public void createDirectories(@NotNull final Path dir) {
    if (!Files.isDirectory(dir)) {
      Files.createDirectories(dir);
      touched(dir);
    }
  }

  /**
   * Deletes a file, a link (not its target) or an empty folder; a missing path is no error.
   */
  public void delete(@NotNull final Path path) throws IOException {
    if (Files.deleteIfExists(path)) {
      touched(path);
    }
  }

  public void move(@NotNull final Path source, @NotNull final Path target, @NotNull final CopyOption... options) throws IOException {
    if (target.getParent() != null) {
      Files.createDirectories(target.getParent());
    }
    Files.move(source, target, options);
    touched(source);
    touched(target);
  }

  /**
   * Opens the file for writing, creating or truncating it; the caller closes the stream.
   */
  @NotNull
  @SneakyThrows
  public OutputStream openOutput(@NotNull final Path file) {
    final OutputStream stream = Files.newOutputStream(file);
    touched(file);
    return stream;
  }

  /**
   * Records that path (and so its folder) changed.
   */
  public void touched(@NotNull final Path path) {
    synchronized (changed) {
      changed.add(path.toAbsolutePath().getParent() != null ? path.toAbsolutePath().getParent() : path.toAbsolutePath());
    }
  }

  public void addChangeListener(@NotNull final Consumer<Set<Path>> listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void removeChangeListener(@NotNull final Consumer<Set<Path>> listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Ends a task's writes: passes the folders changed since the last call to the listeners.
   */
  public void release() {
    final Set<Path> folders;
    synchronized (changed) {
      if (changed.isEmpty()) {
        return;
      }
      folders = new LinkedHashSet<>(changed);
      changed.clear();
    }
    final List<Consumer<Set<Path>>> targets;
    synchronized (listeners) {
      targets = new ArrayList<>(listeners);
    }
    LOG.debug("Changed folders " + folders);
    for (final Consumer<Set<Path>> listener : targets) {
      listener.accept(folders);
    }
  }

  public void finish() {
    release();
  }

  public void flush() {
    release();
  }
}
