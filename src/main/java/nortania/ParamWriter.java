package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes optional values into preferences nodes.
 */
public final class ParamWriter {

  /**
   * Stores value under key, or removes the key when value is {@code null}, so that reading it back
   * gives the default again.
   */
  public static void writeOptional(@NotNull String key, @Nullable String value, @NotNull PreferencesNode preferences) {
    if (value == null) {
      preferences.remove(key);
    } else {
      preferences.setString(key, value);
    }
  }
}
