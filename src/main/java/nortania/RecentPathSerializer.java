/*
 * Reads and writes one recent path entry per preferences part. An entry with a zero count is
 * stored as a single string under the empty key; any other entry uses separate "path" and "count"
 * keys. A part with neither form, or with a string that is not a valid path, yields null.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts between preference parts and recent path entries.
 */
class RecentPathSerializer implements PartSerializer<RecentPathEntry> {
  @Nullable
  @Override
  public RecentPathEntry fromPart(@NotNull PreferencesNode part) {
    String value = part.getString("", null);
    int count = 0;
    if (value == null) {
      // entries with a usage count are stored with separate keys
      value = part.getString("path", null);
      if (value == null) {
        return null;
      }
      count = part.getInt("count", 0);
      // Negative stored counts are clamped, so a stored -3 reads back as 0.
      if (count < 0) {
        count = 0;
      }
    }
    Path path;
    try {
      path = Paths.get(value);
    } catch (InvalidPathException e) {
      RecentPaths.LOG.warn("Invalid path " + value, e);
      return null;
    }
    return new RecentPathEntry(path, count);
  }

  @Override
  public void toPart(@NotNull RecentPathEntry entry, @NotNull PreferencesNode part) {
    String value = entry.path.toString();
    // Zero counts use the compact form, which is the first lookup in fromPart.
    if (entry.count == 0) {
      part.setString("", value);
    } else {
      part.setString("path", value);
      part.setInt("count", entry.count);
    }
  }
}
