package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands behind a group of menus: the actions of the window that was activated last and the
 * key map that can replace the menu items' shortcuts.
 */
public final class CommandSet implements ActionMap {
    @Nullable
    private volatile ActionMap active;
    @Nullable
    private volatile KeyMap keyMap;

    /**
     * Makes actions the ones the commands run, e.g. when a window using these menus opens.
     */
    public void activate(@NotNull ActionMap actions) {
        active = actions;
    }

    public void setKeyMap(@Nullable KeyMap keyMap) {
        this.keyMap = keyMap;
    }

    /**
     * The shortcuts of a menu item after the key map's replacements.
     */
    @NotNull
    public List<Shortcut> getShortcuts(@NotNull MenuModel.Item item) {
        final KeyMap map = keyMap;
        return map != null ? map.resolve(item.getId(), item.getShortcuts()) : item.getShortcuts();
    }

    @Override
    @Nullable
    public Action get(@NotNull ActionId id) {
        final ActionMap actions = active;
        return actions != null ? actions.get(id) : null;
    }

    @Override
    @NotNull
    public Collection<Action> getAll() {
        final ActionMap actions = active;
        return actions != null ? actions.getAll() : Collections.emptyList();
    }
}
