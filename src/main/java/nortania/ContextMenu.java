/*
 * Builds the right-click menu for the current entry from the owning controller's shared actions,
 * so the menu reflects the controller's actions and tool list at the time populate runs. Items
 * come in a fixed order: open and edit, then shell verbs, then external tools that report
 * themselves applicable, then separated groups for rename and deletion, for copying name or path,
 * and for properties.
 */
package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ContextMenu extends MenuModelBase {
    final ToolMenuController owner;

    ContextMenu(ToolMenuController controller) {
        owner = controller;
    }

    @Override
    protected void populate(@NotNull MenuSink sink) {
        sink.add(owner.actions.get(ToolMenuController.open));
        sink.addItem(owner.actions.get(ToolMenuController.edit));
        Directory directory = owner.window.getCurrentDirectory();
        EntryInfo entry = owner.window.getCurrentEntry();
        // Shell verbs need both a directory and an entry; a parent entry or a missing entry gets
        // none.
        if (FeatureFlags.supportsShellVerbs() && directory != null && entry != null && !entry.isParentEntry()) {
            owner.addShellVerbs(entry, directory, sink);
        }
        for (Placeholder tool : (Set<Placeholder>) owner.tools) {
            if (tool.isApplicable()) {
                sink.addItem(tool);
            }
        }
        sink.separator();
        sink.addItem(owner.actions.get(ToolMenuController.rename));
        sink.addItem(owner.actions.get(ToolMenuController.deleteToTrash));
        sink.addItem(owner.actions.get(ToolMenuController.delete));
        sink.separator();
        sink.addItem(owner.actions.get(ToolMenuController.copyName));
        sink.addItem(owner.actions.get(ToolMenuController.copyPath));
        sink.separator();
        sink.addItem(owner.actions.get(ToolMenuController.properties));
    }
}
