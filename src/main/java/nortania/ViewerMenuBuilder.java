/*
 * Builds the viewer's File and Edit menus and holds the command set and keymap that
 * ViewerFindController registers its actions with. Menu items are added against this command set
 * under the controller's ids. The keymap comes from the application's key-binding settings.
 */
package nortania;

import org.eclipse.swt.SWT;

public final class ViewerMenuBuilder {
    private final CommandSet commands;
    private final MenuBarModel menuBar;
    private final KeyMap keymap;

    public ViewerMenuBuilder(final AppContext app) {
        this.commands = new CommandSet();
        this.keymap = app.getFileModel().getUiSettings().getKeyBindings().getKeymap();
        this.menuBar = new MenuBarModel();

        // File is added before Edit in the menu bar.
        menuBar.add(buildFileMenu());
        menuBar.add(buildEditMenu());
    }

    public CommandSet getCommands() {
        return commands;
    }

    public MenuBarModel getMenuBar() {
        return menuBar;
    }

    public KeyMap getKeymap() {
        return keymap;
    }

    private MenuModel buildFileMenu() {
        final MenuModel menu = new MenuModel("File");

        // The Close item uses CLOSE_ACTION, which ViewerFindController binds to closing the dialog.
        // Both Esc and the standard close binding trigger it.
        menu
                .addItem(ViewerFindController.CLOSE_ACTION, "Close", commands)
                .setShortcuts(Shortcut.of(0, SWT.ESC), StandardCommands.CLOSE_KEY);

        return menu;
    }

    private MenuModel buildEditMenu() {
        final MenuModel menu = new MenuModel("Edit");

        // Find gets a MOD1 shortcut; Find Next is F3 with no modifier.
        menu
                .addItem(ViewerFindController.SEARCH_ACTION, Messages.menuLabel("Find"), commands)
                .setShortcut(KeyModifiers.MOD1, 70);
        menu
                .addItem(ViewerFindController.SEARCH_NEXT_ACTION, "Find Next", commands)
                .setShortcut(0, SWT.F3);

        return menu;
    }
}
