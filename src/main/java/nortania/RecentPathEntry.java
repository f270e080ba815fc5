package nortania;

import java.nio.file.Path;

/**
 * A recent path with its usage count.
 */
class RecentPathEntry {
  public final Path path;
  /**
   * How often the path was used. Used to sort the recent paths.
   */
  public final int count;

  /**
   * An immutable pair used only to move recent paths to and from preferences.
   */
  RecentPathEntry(Path path, int count) {
    this.path = path;
    this.count = count;
  }
}
