package nortania;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The user-interface settings kept with the application settings: for now the key bindings.
 * There is one instance per settings store.
 */
public final class UiSettings {
  private static final Map<AppSettings, UiSettings> instances = new WeakHashMap<>();

  private final KeyBindings keyBindings;

  private UiSettings(@NotNull AppSettings settings) {
    keyBindings = new KeyBindings(settings.getPreferences().getChild("keyBindings"));
  }

  @NotNull
  public static UiSettings of(@NotNull AppSettings settings) {
    synchronized (instances) {
      return instances.computeIfAbsent(settings, UiSettings::new);
    }
  }

  @NotNull
  public KeyBindings getKeyBindings() {
    return keyBindings;
  }
}
