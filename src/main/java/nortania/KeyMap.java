package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's own shortcuts per command id. A command without an entry keeps the shortcuts its
 * menu item defines; an entry, even an empty one, replaces them.
 */
public final class KeyMap {
    private final Map<ToolId, List<Shortcut>> shortcuts = new HashMap<>();

    /**
     * The user's shortcuts for id, or {@code null} if the user set none.
     */
    @Nullable
    public synchronized List<Shortcut> get(@NotNull ToolId id) {
        final List<Shortcut> list = shortcuts.get(id);
        return list != null ? Collections.unmodifiableList(list) : null;
    }

    /**
     * Sets the user's shortcuts for id; {@code null} goes back to the defaults.
     */
    public synchronized void set(@NotNull ToolId id, @Nullable List<Shortcut> list) {
        if (list == null) {
            shortcuts.remove(id);
        } else {
            shortcuts.put(id, new ArrayList<>(list));
        }
    }

    /**
     * The shortcuts that trigger id: the user's own if set, else the defaults.
     */
    @NotNull
    public List<Shortcut> resolve(@NotNull ToolId id, @NotNull List<Shortcut> defaults) {
        final List<Shortcut> own = get(id);
        return own != null ? own : defaults;
    }
}
