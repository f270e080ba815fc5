package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A slash-separated relative path, such as a location inside an archive or an application bundle.
 * The text is kept normalized: no leading "./" or "/", no trailing "/", no empty or "." segments;
 * the empty path is the root. Two paths are equal when their texts are, whatever their subclass.
 */
public class AppBundlePath implements Comparable<AppBundlePath> {
  public static final AppBundlePath ROOT = new AppBundlePath("");

  /**
   * The root, under the name single-entry views use.
   */
  public static final AppBundlePath DEFAULT = ROOT;

  private final String path;

  protected AppBundlePath(@NotNull final String normalizedPath) {
    this.path = normalizedPath;
  }

  /**
   * Makes a path of the same kind as this one; subclasses return their own kind.
   */
  @NotNull
  protected AppBundlePath create(@NotNull final String normalizedPath) {
    return normalizedPath.isEmpty() ? ROOT : new AppBundlePath(normalizedPath);
  }

  /**
   * Parses "a/b", "./a/b/", "a\\b" or "/a//b" alike into "a/b". ".." segments are kept as they are.
   */
  @NotNull
  public static AppBundlePath of(@NotNull final String path) {
    return ROOT.create(normalize(path));
  }

  @NotNull
  public static AppBundlePath parse(@NotNull final String path) {
    return of(path);
  }

  /**
   * The child name (which may hold slashes) below parent, of parent's kind.
   */
  @NotNull
  public static AppBundlePath resolve(@NotNull final AppBundlePath parent, @NotNull final String name) {
    return parent.child(name);
  }

  @NotNull
  static String normalize(@NotNull final String path) {
    final StringBuilder result = new StringBuilder();
    for (final String segment : path.replace('\\', '/').split("/")) {
      if (segment.isEmpty() || ".".equals(segment)) {
        continue;
      }
      if (result.length() > 0) {
        result.append('/');
      }
      result.append(segment);
    }
    return result.toString();
  }

  @NotNull
  public AppBundlePath child(@NotNull final String name) {
    final String normalized = normalize(name);
    if (normalized.isEmpty()) {
      return this;
    }
    return create(path.isEmpty() ? normalized : path + '/' + normalized);
  }

  /**
   * The child named by a file system name, such as Path.getFileName(); null gives this path.
   */
  @NotNull
  public AppBundlePath child(@Nullable final Path name) {
    return name == null ? this : child(name.toString());
  }

  /**
   * One level up; the root stays the root.
   */
  @NotNull
  public AppBundlePath parent() {
    final int slash = path.lastIndexOf('/');
    return create(slash < 0 ? "" : path.substring(0, slash));
  }

  @NotNull
  public AppBundlePath getParent() {
    return parent();
  }

  /**
   * This path relative to base, for example "a/b/c" relative to "a" is "b/c" and "a" relative to
   * "a" is the root. Null when this path does not lie at or below base.
   */
  @Nullable
  public AppBundlePath relativeTo(@NotNull final AppBundlePath base) {
    if (base.path.isEmpty()) {
      return this;
    }
    if (path.equals(base.path)) {
      return create("");
    }
    if (path.startsWith(base.path) && path.charAt(base.path.length()) == '/') {
      return create(path.substring(base.path.length() + 1));
    }
    return null;
  }

  @Nullable
  public AppBundlePath relativize(@NotNull final AppBundlePath base) {
    return relativeTo(base);
  }

  /**
   * The last segment, empty for the root.
   */
  @NotNull
  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @NotNull
  public List<String> getSegments() {
    final List<String> segments = new ArrayList<>();
    if (!path.isEmpty()) {
      for (final String segment : path.split("/")) {
        segments.add(segment);
      }
    }
    return segments;
  }

  public boolean isRoot() {
    return path.isEmpty();
  }

  public boolean isEmpty() {
    return path.isEmpty();
  }

  /**
   * The slash-separated text, empty for the root.
   */
  @NotNull
  public String getPath() {
    return path;
  }

  @NotNull
  public String toPathString() {
    return path;
  }

  @NotNull
  public String asString() {
    return path;
  }

  @Override
  public int compareTo(@NotNull final AppBundlePath other) {
    return path.compareTo(other.path);
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof AppBundlePath && path.equals(((AppBundlePath) other).path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
