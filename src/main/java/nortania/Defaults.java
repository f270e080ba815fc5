package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Defaults {
  /**
   * Returns value, or fallback when value is null.
   */
  @NotNull
  public static <T> T orDefault(@Nullable final T value, @NotNull final T fallback) {
    return value != null ? value : fallback;
  }
}
