package nortania;

import java.util.HashSet;
import java.util.Set;

class MenuItemProvider implements ActionSource {

    final MenuNames owner;
    final ToolMenuController owner2;

    MenuItemProvider(ToolMenuController controller, MenuNames names) {
        owner2 = controller;
        owner = names;
    }

    @Override
    public Set listActions() {
        Set set = new HashSet(owner2.actions.getAll());
        set.addAll(owner2.tools);
        return set;
    }

    @Override
    public String labelFor(Action action) {
        ToolId toolId = action.getToolId();
        return toolId != null ? owner.getMenuItemName(toolId) : action.getLabel();
    }
}
