package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Receives an item created by an ItemEditor and adds it to the list.
 */
@FunctionalInterface
public interface ItemAppender {
  void append(@NotNull Object item);
}
