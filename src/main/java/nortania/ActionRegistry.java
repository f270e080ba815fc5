package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action table: actions in the order they were added, keyed by id.
 */
public class ActionRegistry implements ActionMap {
    private static final MenuNames LABELS = new MenuNames();

    private final Map<ActionId, Action> actions = new LinkedHashMap<>();

    /**
     * Stores the action under id, gives it the id, the dispatcher that runs it and, when it has
     * none, the id's menu label.
     */
    public void add(@NotNull ToolId id, @NotNull Action action, @Nullable ActionDispatcher dispatcher) {
        Preconditions.check(!actions.containsKey(id));
        action.setToolId(id);
        action.setDispatcher(dispatcher);
        if (action.getLabel() == null) {
            action.setLabel(LABELS.getMenuItemName(id));
        }
        actions.put(id, action);
    }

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
}
