package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's shortcuts, stored in a settings node: one key per command id whose value lists the
 * shortcuts as "modifiers:keyCode", separated by commas (an empty value means no shortcut).
 */
public final class KeyBindings {
  private final PreferencesNode node;
  private final KeyMap keymap = new KeyMap();

  KeyBindings(@NotNull PreferencesNode node) {
    this.node = node;
    for (String id : node.getKeys()) {
      keymap.set(ToolId.of(id), parse(node.getString(id, "")));
    }
  }

  @NotNull
  public KeyMap getKeymap() {
    return keymap;
  }

  /**
   * Sets the user's shortcuts for id and stores them; {@code null} goes back to the defaults.
   */
  public void setShortcuts(@NotNull ToolId id, @Nullable List<Shortcut> shortcuts) {
    keymap.set(id, shortcuts);
    if (shortcuts == null) {
      node.remove(id.getId());
    } else {
      final StringBuilder value = new StringBuilder();
      for (Shortcut shortcut : shortcuts) {
        if (value.length() > 0) {
          value.append(',');
        }
        value.append(shortcut.getModifiers()).append(':').append(shortcut.getKeyCode());
      }
      node.setString(id.getId(), value.toString());
    }
  }

  @NotNull
  private static List<Shortcut> parse(@Nullable String value) {
    final List<Shortcut> shortcuts = new ArrayList<>();
    if (value == null) {
      return shortcuts;
    }
    for (String part : value.split(",")) {
      final int colon = part.indexOf(':');
      if (colon > 0) {
        try {
          shortcuts.add(Shortcut.of(Integer.parseInt(part.substring(0, colon).trim()),
                                    Integer.parseInt(part.substring(colon + 1).trim())));
        } catch (NumberFormatException e) {
          // a damaged entry is skipped
        }
      }
    }
    return shortcuts;
  }
}
