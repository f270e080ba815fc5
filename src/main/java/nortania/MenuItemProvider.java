/*
 * Feeds the external tools action: listActions returns a new set joining the registered actions
 * with the current tool placeholders, and labelFor uses the menu name for actions with a tool id,
 * otherwise the action's own label.
 */
package nortania;

import java.util.HashSet;
import java.util.Set;

class MenuItemProvider implements ActionSource {

    final MenuNames names;
    final ToolMenuController controller;

    MenuItemProvider(ToolMenuController controller, MenuNames names) {
        this.controller = controller;
        this.names = names;
    }

    @Override
    public Set listActions() {
        Set set = new HashSet(controller.actions.getAll());
        set.addAll(controller.tools);
        return set;
    }

    @Override
    public String labelFor(Action action) {
        ToolId toolId = action.getToolId();
        return toolId != null ? names.getMenuItemName(toolId) : action.getLabel();
    }
}
