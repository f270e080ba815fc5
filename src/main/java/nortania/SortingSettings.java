package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the sorting of file roots.
 */
public class SortingSettings {
  private final PreferencesNode settings;
  private final PreferencesList sortingSettings;
  private boolean rememberAutomatically;

  public SortingSettings(PreferencesNode settings) {
    this.settings = settings;
    // Read once here; later changes go through the setter, which updates both the field and the
    // preferences.
    rememberAutomatically = settings.getBoolean("rememberAutomatically", false);
    sortingSettings = settings.getList("pathSortings");
  }

  public boolean isRememberAutomatically() {
    return rememberAutomatically;
  }

  public void setRememberAutomatically(boolean rememberAutomatically) {
    this.rememberAutomatically = rememberAutomatically;
    settings.setBoolean("rememberAutomatically", rememberAutomatically);
  }

  /**
   * Checks if the given file root has a sorting setting available.
   */
  public boolean hasSorting(FileRoot fileRoot) {
    String id = fileRoot.getPath().toString();
    // File roots are keyed by their path in the "path" field of each list entry.
    return sortingSettings.find("path", id) != null;
  }

  /**
   * Returns the sorting setting of a file root.
   */
  public List<SortKey> getSorting(FileRoot fileRoot) {
    String id = fileRoot.getPath().toString();

    // Only one key is ever stored, so the result is always a single-element list. With no own
    // entry, "default" is used; with neither, sorting is by Name ascending.
    return Preconditions.checkNotNull(settings.read(() -> {
      String sorting;
      PreferencesNode found = sortingSettings.find("path", id);
      if (found != null) {
        sorting = found.getString("sorting", null);
      } else {
        sorting = settings.getString("default", null);
      }
      return Collections.singletonList(parseSortKey(sorting));
    }));
  }

  /**
   * Saves the sorting setting for a file root, or as default sorting if the file root has none of its own.
   */
  public void setSorting(FileRoot fileRoot, List<SortKey> sorting) {
    String id = fileRoot.getPath().toString();
    String sortString = sortingString(sorting);

    // Never creates an own entry for the root; without one, this overwrites the shared default.
    // Only swapSorting and initDownloadsSorting add entries.
    settings.write(() -> {
      PreferencesNode found = sortingSettings.find("path", id);
      if (found != null) {
        found.setString("sorting", sortString);
      } else {
        settings.setString("default", sortString);
      }
      return null;
    });
  }

  /**
   * Removes the file root's own sorting and returns the default sorting, or, if it has none, stores the given
   * sorting for the file root and returns {@code null}.
   */
  @Nullable
  public List<SortKey> swapSorting(FileRoot fileRoot, List<SortKey> sortKeys) {
    String id = fileRoot.getPath().toString();
    String sortString = sortingString(sortKeys);

    // Toggles between an own entry and the default: removing an own entry returns the default
    // keys, adding one returns null.
    return settings.write(() -> {
      PreferencesNode found = sortingSettings.find("path", id);
      if (found != null) {
        sortingSettings.remove(found);
        return Collections.singletonList(parseSortKey(settings.getString("default", null)));
      } else {
        found = sortingSettings.add();
        found.setString("path", id);
        found.setString("sorting", sortString);
      }
      return null;
    });
  }

  public void initDownloadsSorting() {
    // Seeds the Downloads sorting only while no root has an own sorting, and never on Windows.
    if (!sortingSettings.isEmpty() || FeatureFlags.isWindows()) {
      return;
    }

    Path downloads = Paths.get(Environment.USER_HOME, "Downloads");
    if (!Files.isDirectory(downloads)) {
      return;
    }
    String id = downloads.toString();
    // Stored as "Time", because the key is not reversed.
    String sortString = sortingString(Arrays.asList(new SortKey("Time", false)));
    settings.write(() -> {
      PreferencesNode found = sortingSettings.find("path", id);
      if (found == null) {
        found = sortingSettings.add();
        found.setString("path", id);
        found.setString("sorting", sortString);
      }
      return null;
    });
  }

  /**
   * A leading "-" means reversed, so "-Time" gives Time descending. Null gives Name ascending.
   */
  private SortKey parseSortKey(@Nullable String sorting) {
    boolean reverse = false;
    if (sorting != null) {
      if (sorting.startsWith("-")) {
        reverse = true;
        sorting = sorting.substring(1);
      }
    } else {
      sorting = "Name";
    }
    return new SortKey(sorting, reverse);
  }

  private String sortingString(List<SortKey> sortKeys) {
    if (sortKeys.isEmpty()) {
      return "Name";
    }
    // Only the first key is persisted; any further keys are dropped.
    SortKey sortKey = sortKeys.get(0);
    String name = sortKey.getName();
    return sortKey.isReversed() ? '-' + name : name;
  }
}
