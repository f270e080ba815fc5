package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages recently used paths with their usage counts.
 * Frequently used locations are in front of infrequently or once accessed ones.
 */
public final class RecentPaths {
  static final NamedLogger LOG = LoggerFactory.getLogger("recentPaths");
  private static final PartSerializer<RecentPathEntry> SERIALIZER = new RecentPathSerializer();
  /**
   * Collection of all recent paths with their usage count.
   */
  private final Map<Path, Integer> pathCounts = new LinkedHashMap<>();

  private final PreferencesNode settings;
  private final int maxPaths;

  public RecentPaths(PreferencesNode settings) {
    this.settings = settings;
    // Clamps the limit to at least 10 (a stored 3 becomes 10; missing means 500) and writes it
    // back, so the stored value always matches the one in use.
    this.maxPaths = Math.max(10, settings.getInt("maxPaths", 500));
    settings.setInt("maxPaths", this.maxPaths);

    PreferencesList entries = settings.getList("paths");
    for (RecentPathEntry entry : entries.read(SERIALIZER)) {
      pathCounts.put(entry.path, entry.count);
    }

    // Drops the no longer used ignored paths.
    settings.remove("ignoredPaths");
  }

  /**
   * Adds the given path as the most recent one and drops the oldest paths beyond the limit.
   */
  public synchronized void addPath(Path path) {
    // Re-sort to the end
    Integer count = pathCounts.remove(path);
    // Removing and re-inserting moves the path to the end of the insertion order, so the front
    // always holds the oldest additions. An existing count is kept; a new path starts at 0.
    pathCounts.put(path, count != null ? count : 0);

    // Removes oldest entries
    Iterator<Map.Entry<Path, Integer>> it = pathCounts.entrySet().iterator();
    // Trims from the front, which is the oldest entries. The path just added is last and the limit
    // is at least 10, so it always survives.
    while (it.hasNext() && pathCounts.size() > maxPaths) {
      it.next();
      it.remove();
    }

    save();
  }

  /**
   * Return list of sorted recent paths. The returned list can be modified.
   *
   * @return never {@code null}.
   */
  public synchronized List<Path> getPaths() {
    List<Path> result = new ArrayList<>(pathCounts.keySet());

    // Sort by count, descending
    result.sort((p1, p2) -> IntComparator.compare(pathCounts.get(p1), pathCounts.get(p2)));
    // Reversing the stable ascending sort gives descending counts, with equal counts newest-added
    // first. For example, A(0), B(2), C(0) sorts to A, C, B and reverses to B, C, A.
    Collections.reverse(result);
    return result;
  }

  /**
   * Removes all the given paths.
   */
  public void removeIgnored(Set<Path> ignored) {
    // An empty set cannot match anything, so this skips the scan and the save.
    if(ignored.isEmpty()) {
      return;
    }
    removeIf(ignored::contains);
  }

  /**
   * Removes all recent paths that are under the given {@code parent} except what is in {@code exceptions} directories.
   */
  public void removeUnder(Path parent, Set<Path> exceptions) {
    // The parent itself is kept, and so is any path under one of the exceptions. Path.startsWith
    // compares whole name elements, so "/a/bc" is not under "/a/b".
    removeIf(p -> !p.equals(parent) && p.startsWith(parent)
                  && exceptions.stream().noneMatch(p::startsWith));
  }

  /**
   * Removes all recent paths that starts with the given {@code path} or they are exactly the {@code path}.
   */
  public synchronized void removePath(Path path) {
    removeIf(p -> p.equals(path) || p.startsWith(path));
  }

  /**
   * Windows only; the check throws anywhere else. Any path that is not a bare root is returned
   * unchanged.
   */
  public synchronized Path resolvePath(Path path) {
    Preconditions.checkState(FeatureFlags.isWindows());

    // A bare root is resolved to the last recent path on that root
    Path root = path.getRoot();
    if (root != null && path.getNameCount() == 0) {
      // The loop keeps overwriting, so it ends on the most recently added path on that root. If no
      // path is on that root, the root itself is returned.
      for (Path p : pathCounts.keySet()) {
        if (p.startsWith(root)) {
          path = p;
        }
      }
    }
    return path;
  }

  /**
   * Increments usage count of the given path. Only paths allowed by {@link #addPath(Path)} can be counted.
   */
  public synchronized void countUse(Path path) {
    Integer count = pathCounts.get(path);
    // Unknown paths are ignored, so counting never adds an entry; only addPath does.
    if (count == null) {
      return;
    }
    pathCounts.put(path, count + 1);
    save();
  }

  /**
   * Removes all recent paths for which the given filter returns {@code true}.
   */
  private synchronized void removeIf(PathFilter filter) {
    // Preferences are written only when at least one path was actually removed.
    boolean removed = false;
    Iterator<Path> it = pathCounts.keySet().iterator();
    while (it.hasNext()) {
      Path obsolete = it.next();
      if (filter.matches(obsolete)) {
        LOG.debug("path is obsolete: " + obsolete);
        it.remove();
        removed = true;
      }
    }
    if (removed) {
      save();
    }
  }

  /**
   * Rewrites the whole list in stored order, so the insertion order (oldest first) survives a
   * restart. Callers hold this object's lock while it runs.
   */
  private void save() {
    settings.write(() -> {
      List<RecentPathEntry> entries = new ArrayList<>(pathCounts.size());
      for (Map.Entry<Path, Integer> entry : pathCounts.entrySet()) {
        entries.add(new RecentPathEntry(entry.getKey(), entry.getValue()));
      }
      settings.getList("paths").write(entries, SERIALIZER);
      return null;
    });
  }
}
