/*
 * Builds the main window's menu bar model and hands out the menu builders. createMenuBar fills the
 * File, Edit, Go, View, Tools and Help menus through item, which labels each command from
 * MenuNames, attaches the one CommandSet held here and sets the default shortcut. Every menu bar
 * built by this registry shares that CommandSet. So the actions it runs belong to whichever window
 * activated it last, and its key map is the one loaded by the latest createMenuBar call. The
 * viewer's menus come from one lazily created ViewerMenuBuilder, while each createMenuBuilder call
 * makes a new MainMenuBuilder over this registry.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file manager's command definitions: the main menu structure with the default shortcuts,
 * and the tool settings the tools menu is built from. Each window gets its own MainMenuBuilder.
 */
public final class CommandRegistry {
    /**
     * The id of the tools submenu, which ToolMenuController fills with the external tools.
     */
    public static final String TOOLS_MENU = "tools";

    /**
     * The source of the file model, settings and key bindings; the getters and createMenuBar go
     * through it at call time instead of caching what they read.
     */
    private final AppContext context;
    /**
     * One CommandSet for every menu bar this registry builds. Each item is added with it, so
     * activating a window's actions on it or replacing its key map affects all those menus at
     * once.
     */
    private final CommandSet commands = new CommandSet();

    /**
     * Reads nothing from the context yet: it is called while the context is being built.
     */
    public CommandRegistry(@NotNull AppContext context) {
        this.context = context;
    }

    @NotNull
    AppContext getContext() {
        return context;
    }

    @NotNull
    ToolSettings getToolSettings() {
        // Walks the context's file model on each call, so the result reflects the navigation
        // settings current at that moment.
        return context.getFileModel().getNavigation().getToolSettings();
    }

    @Nullable
    private ViewerMenuBuilder viewerMenuBuilder;

    /**
     * The menus of the file viewer, shared by all viewer windows; created on first use.
     */
    @NotNull
    public synchronized ViewerMenuBuilder getViewerMenuBuilder() {
        // The method is synchronized, so concurrent first calls still create only one
        // ViewerMenuBuilder for the whole registry.
        if (viewerMenuBuilder == null) {
            viewerMenuBuilder = new ViewerMenuBuilder(context);
        }
        return viewerMenuBuilder;
    }

    @NotNull
    public MainMenuBuilder createMenuBuilder() {
        // Each call yields a new builder, unlike getViewerMenuBuilder, so every window gets its
        // own main menu builder.
        return new MainMenuBuilder(this);
    }

    /**
     * The main menu: File, Edit, Go, View, Tools and Help, labelled from MenuNames.
     */
    @NotNull
    MenuBarModel createMenuBar() {
        final MenuNames names = new MenuNames();
        final MenuBarModel menuBar = new MenuBarModel();
        // The key map is read again on every build and stored in the shared CommandSet.
        // CommandSet.getShortcuts consults it only when shortcuts are asked for, so the latest
        // build's key bindings also apply to items of earlier menu bars.
        commands.setKeyMap(context.getFileModel().getUiSettings().getKeyBindings().getKeymap());

        final MenuModel file = new MenuModel("File");
        // A key code of 0 adds the item with no default shortcut, and the modifiers are then
        // ignored.
        item(file, names, ToolMenuController.open, 0, 0);
        item(file, names, ToolMenuController.viewer, 0, SWT.F3);
        item(file, names, ToolMenuController.edit, 0, SWT.F4);
        item(file, names, ToolMenuController.editNew, SWT.SHIFT, SWT.F4);
        file.addSeparator();
        item(file, names, ToolMenuController.copyTo, 0, SWT.F5);
        item(file, names, ToolMenuController.moveTo, 0, SWT.F6);
        item(file, names, ToolMenuController.rename, SWT.SHIFT, SWT.F6);
        item(file, names, ToolMenuController.createDir, 0, SWT.F7);
        item(file, names, ToolMenuController.deleteToTrash, 0, SWT.F8);
        item(file, names, ToolMenuController.delete, SWT.SHIFT, SWT.F8);
        item(file, names, ToolMenuController.link, 0, 0);
        file.addSeparator();
        item(file, names, ToolMenuController.pack, 0, 0);
        item(file, names, ToolMenuController.unpack, 0, 0);
        file.addSeparator();
        item(file, names, ToolMenuController.properties, SWT.ALT, SWT.CR);
        file.addSeparator();
        // SWT.MOD1 is the platform's primary modifier, Ctrl on Windows and Linux and Command on
        // macOS, so this is Ctrl+N or Cmd+N.
        item(file, names, ToolMenuController.newWindow, SWT.MOD1, 'n');
        item(file, names, ToolMenuController.close, SWT.MOD1, 'w');
        item(file, names, ToolMenuController.exit, SWT.MOD1, 'q');
        menuBar.add(file);

        final MenuModel edit = new MenuModel("Edit");
        item(edit, names, ToolMenuController.copyName, 0, 0);
        item(edit, names, ToolMenuController.copyPath, SWT.MOD1 | SWT.SHIFT, 'c');
        item(edit, names, ToolMenuController.copyDir, 0, 0);
        item(edit, names, ToolMenuController.paste, SWT.MOD1, 'v');
        edit.addSeparator();
        item(edit, names, ToolMenuController.select, 0, 0);
        item(edit, names, ToolMenuController.selectAdd, 0, 0);
        item(edit, names, ToolMenuController.selectRemove, 0, 0);
        item(edit, names, ToolMenuController.selectInvert, 0, 0);
        menuBar.add(edit);

        final MenuModel go = new MenuModel("Go");
        item(go, names, ToolMenuController.goTo, SWT.MOD1, 'g');
        item(go, names, ToolMenuController.goToParent, 0, 0);
        item(go, names, ToolMenuController.goToPrev, SWT.ALT, SWT.ARROW_LEFT);
        item(go, names, ToolMenuController.goToNext, SWT.ALT, SWT.ARROW_RIGHT);
        go.addSeparator();
        item(go, names, ToolMenuController.recentPath, SWT.MOD1, 'e');
        item(go, names, ToolMenuController.favorite, SWT.MOD1, 'd');
        go.addSeparator();
        item(go, names, ToolMenuController.changeDriveLeft, SWT.ALT, SWT.F1);
        item(go, names, ToolMenuController.changeDriveRight, SWT.ALT, SWT.F2);
        menuBar.add(go);

        final MenuModel view = new MenuModel("View");
        item(view, names, ToolMenuController.refresh, SWT.MOD1, 'r');
        item(view, names, ToolMenuController.showHidden, SWT.MOD1, 'h');
        view.addSeparator();
        item(view, names, ToolMenuController.rememberSorting, 0, 0);
        item(view, names, ToolMenuController.rememberSortingAutomatically, 0, 0);
        item(view, names, ToolMenuController.rememberSortingManually, 0, 0);
        item(view, names, ToolMenuController.rememberSortingForDir, 0, 0);
        menuBar.add(view);

        // Only this menu gets the TOOLS_MENU id, so the code that adds the external tools can find
        // it by that id after the menu bar is built.
        final MenuModel tools = new MenuModel("Tools", TOOLS_MENU);
        item(tools, names, ToolMenuController.findFiles, SWT.ALT, SWT.F7);
        item(tools, names, ToolMenuController.dirSize, 0, 0);
        item(tools, names, ToolMenuController.checksum, 0, 0);
        tools.addSeparator();
        item(tools, names, ToolMenuController.compareFiles, 0, 0);
        item(tools, names, ToolMenuController.compareDirs, 0, 0);
        item(tools, names, ToolMenuController.compareSelected, 0, 0);
        item(tools, names, ToolMenuController.syncSelected, 0, 0);
        item(tools, names, ToolMenuController.mergeFiles, 0, 0);
        tools.addSeparator();
        // The external tools entry uses ExternalToolsAction's own id rather than one from
        // ToolMenuController, with Ctrl+Shift+A (Cmd+Shift+A) as its default.
        item(tools, names, ExternalToolsAction.ID, SWT.MOD1 | SWT.SHIFT, 'a');
        item(tools, names, ToolMenuController.customize, 0, 0);
        item(tools, names, ToolMenuController.preferences, 0, 0);
        menuBar.add(tools);

        final MenuModel help = new MenuModel("Help");
        item(help, names, ToolMenuController.help, 0, 0);
        item(help, names, ToolMenuController.openBrowser, 0, 0);
        help.addSeparator();
        item(help, names, ToolMenuController.about, 0, 0);
        item(help, names, ToolMenuController.register, 0, 0);
        item(help, names, ToolMenuController.licenseAgreement, 0, 0);
        item(help, names, ToolMenuController.contactSupport, 0, 0);
        help.addSeparator();
        item(help, names, ToolMenuController.checkForNewVersion, 0, 0);
        item(help, names, ToolMenuController.checkForLatestBuild, 0, 0);
        menuBar.add(help);
        return menuBar;
    }

    /**
     * Adds one command to menu with its display name and the shared CommandSet. The shortcut is
     * only a default, which the key map may replace when CommandSet resolves shortcuts. For
     * example, editNew with SWT.SHIFT and SWT.F4 gives Shift+F4, while open with 0 and 0 gets no
     * shortcut.
     */
    private void item(MenuModel menu, MenuNames names, ToolId id, int modifiers, int keyCode) {
        final MenuModel.Item item = menu.addItem(id, names.getMenuItemName(id), commands);
        if (keyCode != 0) {
            item.setShortcut(modifiers, keyCode);
        }
    }
}
