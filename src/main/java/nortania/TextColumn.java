package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * One column of an ItemChooser: its title and the text it shows for each item.
 */
public abstract class TextColumn {
  private final String title;

  protected TextColumn(@NotNull String title) {
    this.title = title;
  }

  @NotNull
  public String getTitle() {
    return title;
  }

  /**
   * The text shown for item in this column.
   */
  public abstract String getLabel(@NotNull Object item);
}
