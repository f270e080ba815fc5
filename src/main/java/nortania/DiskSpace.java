/*
 * Holds a list of items, an optional owning entry and a free-space summary text. The text stays
 * null until update receives non-negative sizes, and formatFree builds it from two Hex size
 * strings and a whole percentage.
 */
package nortania;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public final class DiskSpace {
  /**
   * Formatted from two equal sizes, so its percentage is 100.
   */
  public static final String PLACEHOLDER = formatFree(99_000_000_000_000L, 99_000_000_000_000L);

  private final List items;

  private final EntryInfo owner;

  private String text;

  DiskSpace(final List items, @Nullable final EntryInfo owner) {
    this.items = items;
    this.owner = owner;
  }

  public List getItems() {
    return items;
  }

  @Nullable
  public EntryInfo getOwner() {
    return owner;
  }

  @Nullable
  public String getText() {
    return text;
  }

  /**
   * Negative values keep the previous text.
   */
  void update(final long free, final long total) {
    if (free < 0 || total < 0) {
      return;
    }
    text = formatFree(free, total);
  }

  private static String formatFree(final long free, final long total) {
    // Equal values give 100, which also covers 0 of 0 without dividing; otherwise the percentage
    // is truncated, e.g. 25 free of 200 gives 2500 / 200 = 12.
    final int percent = free == total ? 100 : (int) (free * 100 / total);
    final Formatter formatter = new Formatter(Locale.US);
    Hex.formatSize(free, formatter);
    formatter.format(" of ");
    Hex.formatSize(total, formatter);
    formatter.format(" (%d%%) free", percent);
    return formatter.toString();
  }
}
