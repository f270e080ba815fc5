package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions one window registers for the ids of a shared command set (the viewer's find, find
 * next and close). activate() makes them the ones the command set runs.
 */
public class SearchSupport {
    private final CommandSet commands;
    private final Map<ActionId, Action> actions = new LinkedHashMap<>();
    private final ActionMap actionMap = new ActionMap() {
        @Override
        @Nullable
        public Action get(@NotNull ActionId id) {
            return actions.get(id);
        }

        @Override
        @NotNull
        public Collection<Action> getAll() {
            return Collections.unmodifiableCollection(actions.values());
        }
    };

    /**
     * @param keymap the user's shortcuts, which replace the menu items' own for these commands.
     */
    public SearchSupport(@NotNull CommandSet commands, @NotNull SearchOptions options, @NotNull KeyMap keymap) {
        this.commands = commands;
        commands.setKeyMap(keymap);
    }

    /**
     * Registers action under id and gives it the id.
     */
    public void register(@NotNull ToolId id, @NotNull Action action) {
        action.setToolId(id);
        actions.put(id, action);
    }

    /**
     * The registered actions by id.
     */
    @NotNull
    public ActionMap getActions() {
        return actionMap;
    }

    /**
     * Makes the registered actions the ones the command set runs and refreshes their enabled state.
     */
    public void activate() {
        commands.activate(actionMap);
        for (Action action : actions.values()) {
            action.updateEnabledState();
        }
    }
}
