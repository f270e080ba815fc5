package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates and changes the items of an ItemChooser, usually through a dialog.
 */
public interface ItemEditor {
  /**
   * The items as they are now.
   */
  @NotNull
  List<?> getItems();

  /**
   * Lets the user change item; afterEdit runs if it was changed.
   */
  void edit(@NotNull Object item, @NotNull ItemChooser chooser, @NotNull Runnable afterEdit);

  /**
   * Lets the user create an item, starting from the values of template if one is given, and hands
   * it to appender.
   */
  void add(@NotNull ItemChooser chooser, @Nullable Object template, @NotNull ItemAppender appender);
}
