package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of an archive: a tree of its entries, filled by add while the archive is read, then
 * finished with the archive's path (finish, build and setSource are that one call). lookup, list
 * and find are one listing call. Folders that only appear inside entry names are created on the way.
 */
public final class CachedTree {
  private static final class Node {
    final String name;
    boolean directory;
    long lastModified;
    long size;
    String attributes = "";
    final Map<String, Node> children = new TreeMap<>();

    Node(final String name, final boolean directory) {
      this.name = name;
      this.directory = directory;
    }
  }

  private final Node root = new Node("", true);
  private int count;
  @Nullable
  private Path source;

  public void add(@NotNull final AppBundlePath path, final boolean directory, final long lastModified, final long size,
      @NotNull final String attributes) {
    if (path.isRoot()) {
      return;
    }
    Node node = root;
    final List<String> segments = path.getSegments();
    for (int i = 0; i < segments.size(); i++) {
      final String segment = segments.get(i);
      final boolean last = i == segments.size() - 1;
      Node child = node.children.get(segment);
      if (child == null) {
        child = new Node(segment, !last || directory);
        node.children.put(segment, child);
      }
      if (last) {
        child.directory = directory || !child.children.isEmpty();
        child.lastModified = lastModified;
        child.size = directory ? 0 : size;
        child.attributes = attributes;
      } else {
        child.directory = true;
      }
      node = child;
    }
    count++;
  }

  public boolean isEmpty() {
    return count == 0;
  }

  /**
   * Ends reading: source is the archive file the entries' paths are shown below.
   */
  public void finish(@NotNull final Path source) {
    this.source = source;
  }

  public void build(@NotNull final Path source) {
    finish(source);
  }

  public void setSource(@NotNull final Path source) {
    finish(source);
  }

  /**
   * Lists the folder dir: the ".." entry, then the children whose names match pattern (null
   * matches all). Null when dir is no folder of the archive.
   */
  @Nullable
  public synchronized DiskSpace lookup(@NotNull final AppBundlePath dir, @Nullable final String pattern) {
    final Node node = find(dir);
    if (node == null || !node.directory) {
      return null;
    }
    final List<EntryInfo> items = new ArrayList<>();
    items.add(EntryInfo.parentEntry(dir.isRoot() ? (source != null ? source.getParent() : null) : pathOf(dir.parent())));
    for (final Node child : node.children.values()) {
      if (matches(pattern, child.name)) {
        items.add(entryOf(child, dir.child(child.name)));
      }
    }
    return new DiskSpace(items, dir.isRoot() ? null : entryOf(node, dir));
  }

  @Nullable
  public DiskSpace list(@NotNull final AppBundlePath dir, @Nullable final String pattern) {
    return lookup(dir, pattern);
  }

  @Nullable
  public DiskSpace find(@NotNull final AppBundlePath dir, @Nullable final String pattern) {
    return lookup(dir, pattern);
  }

  /**
   * Collects what unpacking the selected items of folder base takes: every selected folder and the
   * folders below it go into dirs, every file at or below the selection into files, as full paths
   * of base's kind. Items are EntryInfos (named in base) or AppBundlePaths (full paths); ".." and
   * unknown names are skipped.
   */
  public synchronized void collect(@NotNull final Set items, @NotNull final AppBundlePath base, @NotNull final Set dirs,
      @NotNull final Set files) {
    for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
      final Object item = iterator.next();
      final AppBundlePath path;
      if (item instanceof EntryInfo) {
        final EntryInfo entry = (EntryInfo) item;
        if (entry.isParentEntry()) {
          continue;
        }
        path = base.child(entry.getName());
      } else if (item instanceof AppBundlePath) {
        path = base.create(((AppBundlePath) item).getPath());
      } else {
        path = base.child(String.valueOf(item));
      }
      final Node node = find(path);
      if (node != null) {
        collect(node, path, dirs, files);
      }
    }
  }

  private static void collect(final Node node, final AppBundlePath path, final Set dirs, final Set files) {
    if (!node.directory) {
      files.add(path);
      return;
    }
    dirs.add(path);
    for (final Node child : node.children.values()) {
      collect(child, path.child(child.name), dirs, files);
    }
  }

  @Nullable
  private Node find(final AppBundlePath path) {
    Node node = root;
    for (final String segment : path.getSegments()) {
      node = node.children.get(segment);
      if (node == null) {
        return null;
      }
    }
    return node;
  }

  @Nullable
  private Path pathOf(final AppBundlePath path) {
    if (source == null) {
      return null;
    }
    return path.isRoot() ? source : source.resolve(path.getPath());
  }

  private EntryInfo entryOf(final Node node, final AppBundlePath path) {
    return new EntryInfo(node.name, node.directory, node.size, node.lastModified, node.attributes, node.name.startsWith("."), pathOf(path));
  }

  /**
   * Wildcard match ignoring case: '*' any run, '?' one character; several patterns may be given
   * separated by ';'. A null, empty or "*" pattern matches every name.
   */
  static boolean matches(@Nullable final String pattern, @NotNull final String name) {
    if (pattern == null || pattern.trim().isEmpty() || "*".equals(pattern.trim())) {
      return true;
    }
    for (final String part : pattern.split(";")) {
      final String glob = part.trim();
      if (glob.isEmpty()) {
        continue;
      }
      final StringBuilder regex = new StringBuilder();
      for (final char c : glob.toCharArray()) {
        if (c == '*') {
          regex.append(".*");
        } else if (c == '?') {
          regex.append('.');
        } else {
          regex.append(Pattern.quote(String.valueOf(c)));
        }
      }
      if (Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
          .matcher(name).matches()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "CachedTree[" + source + ", " + count + " entries]";
  }
}
