package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The menus of one file manager window: the main menu bar model, the labels, the dispatcher that
 * runs every action, and the registered actions (fixed ones and external tools). Listening
 * controllers register their actions when added and again, with rebuilt tools, whenever the
 * preferences change.
 */
public final class MainMenuBuilder {
    private final CommandRegistry registry;
    private final MenuNames names = new MenuNames();
    private final MenuBarModel menuBar;
    private final Map<ToolId, Action> registered = new LinkedHashMap<>();
    private final List<ToolMenuController> listeners = new ArrayList<>();
    private final PreferencesListener preferencesListener = this::preferencesChanged;
    private final ActionDispatcher dispatcher = this::dispatch;

    MainMenuBuilder(@NotNull CommandRegistry registry) {
        this.registry = registry;
        this.menuBar = registry.createMenuBar();
    }

    /**
     * The dispatcher that runs the actions and then refreshes the enabled state of all of them.
     */
    @NotNull
    public ActionDispatcher getState() {
        return dispatcher;
    }

    @NotNull
    public MenuNames getActions() {
        return names;
    }

    @NotNull
    public MenuBarModel getMenuBar() {
        return menuBar;
    }

    /**
     * Registers an action under its id, replacing an earlier one; external tools also give
     * their id its menu label.
     */
    public void register(@NotNull Action action) {
        final ToolId id = action.getToolId();
        if (id == null) {
            return;
        }
        registered.put(id, action);
        if (action instanceof Placeholder && names.findMenuItemName(id) == null && action.getLabel() != null) {
            names.setMenuItemName(id, action.getLabel());
        }
    }

    @Nullable
    public Action getRegistered(@NotNull ToolId id) {
        return registered.get(id);
    }

    @NotNull
    public Collection<Action> getRegistered() {
        return registered.values();
    }

    /**
     * Adds the controller and lets it register its actions.
     */
    public void addListener(@NotNull ToolMenuController controller) {
        if (listeners.isEmpty()) {
            registry.getContext().addListener(preferencesListener);
        }
        listeners.add(controller);
        controller.registerActions();
    }

    public void removeListener(@NotNull ToolMenuController controller) {
        listeners.remove(controller);
        if (listeners.isEmpty()) {
            registry.getContext().removeListener(preferencesListener);
        }
    }

    /**
     * Reports every configured external tool that has an id, in the configured order.
     */
    public void forEachTool(@NotNull BiConsumer<ToolId, ExternalTool> consumer) {
        for (ExternalTool tool : registry.getToolSettings().getTools()) {
            if (tool.toolId != null) {
                consumer.accept(tool.toolId, tool);
            }
        }
    }

    /**
     * Opens the dialog that customizes menus and shortcuts.
     */
    public void install(@NotNull FileManagerCallbacks callbacks, @NotNull DialogOptions dialogOptions) {
        throw new UnsupportedOperationException("not yet");
    }

    private void dispatch(@NotNull Action action) {
        action.runNow();
        for (Action each : registered.values()) {
            each.updateEnabledState();
        }
    }

    private void preferencesChanged() {
        registered.clear();
        for (ToolMenuController controller : new ArrayList<>(listeners)) {
            controller.rebuildToolsMenu();
            controller.registerActions();
        }
    }
}
