/*
 * Creates and owns every action of one file manager window and the menus that show them. The
 * constructor binds each ToolId to an action in the registry through the dispatcher of a menu
 * builder taken from the command registry, then subscribes to that builder; dispose undoes both.
 * External tools are not fixed actions: rebuildToolsMenu recreates them as placeholders in the
 * tools menu once popup or installMenuBar has handed that menu over, and the context menu and tool
 * provider read the resulting set. For files and directories the context menu can also add Windows
 * shell verbs read from the registry.
 */
package nortania;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.text.ParseException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ToolMenuController {

    /**
     * These ids key the action registry; their strings identify an action, and some differ from
     * the field name, such as goTo with goto.
     */
    public static final ToolId about = ToolId.of("about");
    public static final ToolId changeDriveLeft = ToolId.of("changeDriveLeft");
    public static final ToolId changeDriveRight = ToolId.of("changeDriveRight");
    public static final ToolId checkForNewVersion = ToolId.of("checkForNewVersion");
    public static final ToolId checkForLatestBuild = ToolId.of("checkForLatestBuild");
    public static final ToolId checksum = ToolId.of("checksum");
    public static final ToolId close = ToolId.of("close");
    public static final ToolId compareDirs = ToolId.of("compareDirs");
    public static final ToolId compareFiles = ToolId.of("compareFiles");
    public static final ToolId compareSelected = ToolId.of("compareSelected");
    public static final ToolId contactSupport = ToolId.of("contactSupport");
    public static final ToolId copyDir = ToolId.of("copyDir");
    public static final ToolId copyName = ToolId.of("copyName");
    public static final ToolId copyPath = ToolId.of("copyPath");
    public static final ToolId copyTo = ToolId.of("copyTo");
    public static final ToolId editNew = ToolId.of("editNew");
    public static final ToolId customize = ToolId.of("customize");
    public static final ToolId createDir = ToolId.of("createDir");
    public static final ToolId delete = ToolId.of("delete");
    public static final ToolId deleteToTrash = ToolId.of("deleteToTrash");
    public static final ToolId dirSize = ToolId.of("dirSize");
    public static final ToolId edit = ToolId.of("edit");
    public static final ToolId exit = ToolId.of("exit");
    public static final ToolId favorite = ToolId.of("favorite");
    public static final ToolId findFiles = ToolId.of("findFiles");
    public static final ToolId goTo = ToolId.of("goto");
    public static final ToolId goToNext = ToolId.of("gotoNext");
    public static final ToolId goToParent = ToolId.of("gotoParent");
    public static final ToolId goToPrev = ToolId.of("gotoPrev");
    public static final ToolId help = ToolId.of("help");
    public static final ToolId licenseAgreement = ToolId.of("licenseAgreement");
    public static final ToolId link = ToolId.of("link");
    public static final ToolId mergeFiles = ToolId.of("mergeFiles");
    public static final ToolId moveTo = ToolId.of("moveTo");
    public static final ToolId newWindow = ToolId.of("newWindow");
    public static final ToolId open = ToolId.of("open");
    public static final ToolId openBrowser = ToolId.of("openBrowser");
    public static final ToolId pack = ToolId.of("pack");
    public static final ToolId paste = ToolId.of("paste");
    public static final ToolId preferences = ToolId.of("preferences");
    public static final ToolId properties = ToolId.of("properties");
    public static final ToolId recentPath = ToolId.of("recentPath");
    public static final ToolId rename = ToolId.of("rename");
    public static final ToolId refresh = ToolId.of("refresh");
    public static final ToolId rememberSorting = ToolId.of("rememberSorting");
    public static final ToolId rememberSortingAutomatically = ToolId.of("rememberSortingAutomatically");
    public static final ToolId rememberSortingManually = ToolId.of("rememberSortingManually");
    public static final ToolId rememberSortingForDir = ToolId.of("rememberSortingForDir");
    public static final ToolId register = ToolId.of("register");
    public static final ToolId selectAdd = ToolId.of("selectAdd");
    public static final ToolId selectInvert = ToolId.of("selectInvert");
    public static final ToolId selectRemove = ToolId.of("selectRemove");
    public static final ToolId select = ToolId.of("select");
    public static final ToolId showHidden = ToolId.of("showHidden");
    public static final ToolId syncSelected = ToolId.of("syncSelected");
    public static final ToolId unpack = ToolId.of("unpack");
    public static final ToolId viewer = ToolId.of("viewer");

    /**
     * Filled only by the constructor, through addAction and addRunnableAction.
     */
    final ActionRegistry actions = new ActionRegistry();
    /**
     * Placeholders for external tools in the order the host supplies them; rebuildToolsMenu clears
     * and refills it, so it stays empty until the first rebuild.
     */
    final Set tools = new LinkedHashSet<>();
    private final MainMenuBuilder host;
    private final ActionDispatcher dispatcher;
    final ActionContext window;
    final ProcessEnvironment taskRunner;
    private final TaskQueue queue;
    final DialogOptions dialogParent;

    /**
     * Null until popup or installMenuBar supplies the SWT menu; rebuildToolsMenu returns early
     * while it is null.
     */
    private Menu toolsMenu;

    public ToolMenuController(ActionContext window, DriveChanger driveLeft, DriveChanger driveRight, AppContext context, TaskQueue queue, ProcessEnvironment taskRunner,
       Toolbar toolbarPanel
    ) {
        // The builder is fetched first because its dispatcher is needed by every addAction and
        // addRunnableAction call below.
        host = context.getCommandRegistry().createMenuBuilder();
        dispatcher = host.getDispatcher();
        this.window = window;
        this.taskRunner = taskRunner;
        this.queue = queue;
        dialogParent = queue.getDialogOptions();
        FileOperations fileOps = context.getFileOperations();
        AppComponents components = context.getFileModel();
        ToolSettings toolSettings = components.getNavigation().getToolSettings();
        FileManagerCallbacks callbacks = context.getListenerHub();
        NavigationSettings navigation = components.getNavigation();
        // In the store edition the about, exit, license and preferences ids get no action, so they
        // are absent from the registry there.
        if (!FeatureFlags.isStoreEdition()) {
            addRunnableAction(about, () -> callbacks.showAbout(dialogParent));
        }
        addRunnableAction(changeDriveLeft, () -> driveLeft.changeDrive());
        addRunnableAction(changeDriveRight, () -> driveRight.changeDrive());
        addRunnableAction(checkForNewVersion, () -> callbacks.checkForNewVersion(dialogParent));
        addRunnableAction(checkForLatestBuild, () -> callbacks.checkForLatestBuild(dialogParent));
        addAction(checksum, new ChecksumAction(components.getAppSettings(), components.getOptions(), window, fileOps, queue));
        addAction(compareDirs, new CompareDirsAction(window, callbacks, dialogParent));
        addAction(compareFiles, new CompareFilesAction(window, callbacks, dialogParent));
        addRunnableAction(compareSelected, () -> callbacks.compareSelected(dialogParent));
        addRunnableAction(contactSupport, () -> callbacks.contactSupport(dialogParent));
        addAction(mergeFiles, new ToolRunAction(callbacks, dialogParent));
        addAction(close, queue.closeAction());
        addAction(copyDir, CopyPathAction.createLocationAction(window, queue));
        addAction(copyName, CopyPathAction.createNameAction(window, queue));
        addAction(copyPath, CopyPathAction.createFullPathAction(window, queue));
        addAction(copyTo, new CopyAction(window, queue, context));
        addRunnableAction(customize, () -> host.openCustomizeDialog(callbacks, dialogParent));
        addAction(createDir, new CreateDirAction(window, queue, fileOps));
        addAction(editNew, new EditNewAction(window, queue, fileOps));
        addAction(delete, new DeleteAction(window, queue, context));
        addAction(deleteToTrash, new DeleteToTrashAction(window, queue, components.getColors(), fileOps));
        addAction(dirSize, new DirSizeAction(window, queue));
        addAction(edit, new EditAction(navigation.getToolSettings().getEditTools(), window, queue, taskRunner, dialogParent));
        if (!FeatureFlags.isStoreEdition()) {
            addRunnableAction(exit, () -> queue.getExitHandler().exit());
        }
        addAction(favorite, new FavoriteAction(callbacks, navigation.getFavorites(), window, dialogParent));
        addAction(findFiles, new FindFilesAction(window, queue, taskRunner, actions, callbacks));
        addAction(goTo, DirectoryActions.createGoTo(navigation.getToolSettings(), context.getRefresher(), window, queue, taskRunner));
        addAction(goToNext, new ForwardHistoryButton(window));
        addAction(goToParent, new NavigateAction(window));
        addAction(goToPrev, new BackHistoryButton(window));
        addRunnableAction(help, () -> callbacks.showHelp(dialogParent));
        if (!FeatureFlags.isStoreEdition()) {
            addRunnableAction(licenseAgreement, () -> callbacks.licenseAgreement(dialogParent));
        }
        addAction(link, new LinkAction(window, queue, context));
        addAction(moveTo, new MoveToAction(window, queue, context));
        addAction(newWindow, new NewWindowAction(context));
        addAction(open, DirectoryActions.createOpen(navigation.getToolSettings(), context.getRefresher(), window, queue, taskRunner));
        addRunnableAction(openBrowser, () -> callbacks.openBrowser(dialogParent));
        addAction(pack, new PackAction(window, queue, fileOps));
        addAction(paste, new PasteAction(window, queue.getShell().getDisplay()));
        if (!FeatureFlags.isStoreEdition()) {
            addRunnableAction(preferences, () -> callbacks.showPreferences(null, dialogParent));
        }
        addAction(properties, new FileAttributesTask(window, queue, fileOps));
        addAction(recentPath, new RecentPathAction(window, navigation.getFavorites(), components.getAppSettings(), queue));
        addRunnableAction(register, () -> callbacks.register(dialogParent));
        addAction(rename, new RenameAction(window, queue, context));
        // Refresh reloads the left panel, then the right one.
        addRunnableAction(refresh, () -> {
            window.getLeftPanel().refresh();
            window.getRightPanel().refresh();
        });
        SortingSettings sortingSettings = navigation.getSortingSettings();
        addAction(rememberSorting, new RememberSortingAction(sortingSettings, window));
        addAction(rememberSortingAutomatically, new RememberSortingToggleAction(sortingSettings, window, true));
        addAction(rememberSortingManually, new RememberSortingToggleAction(sortingSettings, window, false));
        addAction(rememberSortingForDir, new RememberSortingForDirAction(sortingSettings, window));
        addAction(selectAdd, new SelectAction(true, window, dialogParent));
        addAction(selectInvert, SelectAction.createInvert(window));
        addAction(selectRemove, new SelectAction(false, window, dialogParent));
        addAction(select, SelectAction.createSelect(window));
        addAction(showHidden, new ShowHiddenAction(toolbarPanel));
        addRunnableAction(syncSelected, () -> callbacks.syncSelected(dialogParent));
        addAction(unpack, new UnpackAction(window, toolSettings, queue, taskRunner, context));
        addAction(viewer, new ViewerAction(window, fileOps, queue, context));
        MenuNames labels = host.getMenuNames();
        // The provider reads this controller at call time, so the external tools action sees tools
        // added by later rebuilds.
        addAction(ExternalToolsAction.ID, new ExternalToolsAction(new MenuItemProvider(this, labels), components.getOptions(), dialogParent));
        // Subscribes only after every action is registered; dispose removes the subscription.
        host.addListener(this);
    }

    public ActionMap getActions() {
        return actions;
    }

    /**
     * Unsubscribes from the host, then untracks each action in the registry.
     */
    public void dispose() {
        host.removeListener(this);
        for (Action action : actions.getAll()) {
            action.untrack();
        }
    }

    /**
     * Each call builds a new popup menu and submits it to the task queue; the callback for the
     * tools submenu, registered before show, stores the menu it receives and fills it with the
     * current tools.
     */
    public void popup(Shell shell) {
        PopupMenu popupMenu = new PopupMenu();
        queue.submit(popupMenu);
        popupMenu.addMenu("tools", menuReady -> {
            toolsMenu = menuReady.getMenu();
            rebuildToolsMenu();
        });
        host.getMenuBar().show(actions, popupMenu, shell);
    }

    /**
     * Builds the main menu as the shell's menu bar. Its tools submenu is handed over and filled as
     * in popup(), and again whenever it shows, so that it lists the current tools.
     */
    public void installMenuBar(@NotNull MenuBarModel menuBar, @NotNull Shell shell) {
        menuBar.install(actions, null, shell);
        // Menu models are matched to the shell's menu bar items by position, so the bar's item
        // order must follow the model list.
        final List<MenuModel> menus = menuBar.getMenus();
        for (int index = 0; index < menus.size(); index++) {
            if (CommandRegistry.TOOLS_MENU.equals(menus.get(index).getId())) {
                final Menu menu = shell.getMenuBar().getItem(index).getMenu();
                final Listener handOver = event -> {
                    toolsMenu = menu;
                    rebuildToolsMenu();
                };
                menu.addListener(SWT.Show, handOver);
                // Calling the handler with a null event fills the menu right away instead of
                // waiting for its first Show; the handler ignores the event.
                handOver.handleEvent(null);
            }
        }
    }

    /**
     * Registers each fixed action, then the tool placeholders from the latest rebuild; before any
     * rebuild only the fixed actions are registered.
     */
    void registerActions() {
        for (Action action : actions.getAll()) {
            host.register(action);
        }
        for (Action action : (Set<Action>) tools) {
            host.register(action);
        }
    }

    /**
     * Replaces the tool items in the tools menu while keeping its other items. Items tagged with a
     * DisposableTool are released and disposed, items tagged with the marker string are disposed,
     * and the rest go to the collector; then one placeholder per host tool is created, registered,
     * added as a menu item and tagged so the next rebuild removes it.
     */
    void rebuildToolsMenu() {
        if (toolsMenu == null) {
            return;
        }
        ButtonCollector collector = ButtonCollector.create();
        int itemCount = toolsMenu.getItemCount();
        // Walks indices from the last item down to 0, so disposing an item never shifts an index
        // still to be visited. Example: 3 items visit 2, 1, 0.
        while (itemCount-- > 0) {
            MenuItem item = toolsMenu.getItem(itemCount);
            Object data = item.getData("miratra.tool");
            if (data instanceof DisposableTool) {
                ((DisposableTool) data).release();
                item.dispose();
                continue;
            }
            if (data == "miratra.tool") {
                item.dispose();
                continue;
            }
            collector.collect(item);
        }
        // Cleared before refilling so the context menu, registerActions and the tool provider see
        // only this pass's placeholders.
        tools.clear();
        host.forEachTool((ToolId toolId, ExternalTool tool) -> {
            Placeholder placeholder = new Placeholder(tool, window, taskRunner, dialogParent);
            tools.add(placeholder);
            placeholder.setToolId(toolId);
            host.register(placeholder);
            MenuItem item = ButtonCreator.create(placeholder, toolsMenu);
            // The tag is what lets the next rebuild find and release this item.
            item.setData("miratra.tool", placeholder);
            collector.collect(item);
        });
        // flush runs once, after both the kept items and the new tool items have been collected.
        collector.flush();
    }

    /**
     * Returns a new context menu each call; it reads the controller's state only when populated.
     */
    public MenuModel createMenuModel() {
        return new ContextMenu(this);
    }

    // Adds the Windows shell verbs registered for the entry's file type or for directories.
    final void addShellVerbs(EntryInfo entry, Directory directory, @NotNull MenuSink sink) {
        // Directory and * are the registry class keys that hold verbs for all directories and all
        // files respectively.
        String typeName = entry.isDirectory() ? "Directory" : "*";
        // The entry's descriptor text replaces the %1 or %V placeholder in each verb command.
        String descriptor = directory.getDescriptor(entry).toString();
        // Shared by all lookups below, so a command found under several keys is listed once, from
        // the first key that has it: the extension's ProgID under HKCR, then under HKCU (files
        // only), then the general type under HKCR, then under HKCU.
        HashSet seenCommands = new HashSet<>();
        if (!entry.isDirectory()) {
            String name = entry.getName();
            int dotIndex = name.lastIndexOf(46);
            // Needs a dot after the first character. Example: report.pdf gives .pdf, while
            // .gitignore (dot at 0) and a name without a dot skip the ProgID lookup.
            if (dotIndex > 0) {
                String extension = name.substring(dotIndex);
                // A missing key raises Win32Exception, which is ignored so this lookup simply adds
                // no verbs.
                try {
                    // The empty value name reads the key's default value, which holds the ProgID
                    // associated with the extension.
                    String progId = Advapi32Util.registryGetStringValue(WinReg.HKEY_CLASSES_ROOT, extension, "");
                    // A ProgID containing a backslash is not used to build a key path.
                    if (!progId.contains("\\")) {
                        addRegistryVerbs(descriptor, WinReg.HKEY_CLASSES_ROOT, progId + "\\shell", seenCommands, sink);
                    }
                } catch (Win32Exception e) {
                }
                try {
                    String progId = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER,
                       "Software\\Classes\\" + extension, "");
                    if (!progId.contains("\\")) {
                        addRegistryVerbs(descriptor, WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + progId + "\\shell", seenCommands,
                           sink);
                    }
                } catch (Win32Exception e) {
                }
            }
        }
        addRegistryVerbs(descriptor, WinReg.HKEY_CLASSES_ROOT, typeName + "\\shell", seenCommands, sink);
        addRegistryVerbs(descriptor, WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + typeName + "\\shell", seenCommands, sink);
    }

    /**
     * Lists every verb subkey under keyPath and adds one launcher per usable verb. A verb is
     * skipped when it is open in any case, when its label starts with @, when its command was seen
     * before, when neither %1 nor %V is a whole argument, or when that argument is at position 0,
     * the program itself.
     */
    private void addRegistryVerbs(String descriptor, WinReg.HKEY hkey, String keyPath, Set seenCommands, @NotNull MenuSink sink) {
        String[] verbs;
        try {
            verbs = Advapi32Util.registryGetKeys(hkey, keyPath);
        } catch (Win32Exception e) {
            // A missing shell key means no verbs from this key, not an error.
            return;
        }
        for (String verb : verbs) {
            if (!verb.equalsIgnoreCase("open")) {
                // Any registry or parse failure inside drops only this verb; the loop continues
                // with the next.
                try {
                    String label = Advapi32Util.registryGetStringValue(hkey, keyPath + "\\" + verb, "");
                    if (!label.startsWith("@")) {
                        String command = Advapi32Util.registryGetStringValue(hkey, keyPath + "\\" + verb + "\\command", "");
                        // Duplicates are checked on the quoted form, so a command written with and
                        // without quotes around its program path counts once when the rest is
                        // identical.
                        String quoted = quoteCommand(command);
                        if (!seenCommands.contains(quoted)) {
                            seenCommands.add(quoted);
                            List args = CommandParser.parse(quoted, null, null);
                            // indexOf compares whole arguments, so a placeholder embedded in a
                            // longer argument is not found.
                            int placeholderIndex = args.indexOf("%1");
                            if (placeholderIndex < 0) {
                                placeholderIndex = args.indexOf("%V");
                            }
                            if (placeholderIndex >= 1) {
                                // Mutates the parsed list in place; the launcher keeps this same
                                // list as its arguments.
                                args.set(placeholderIndex, descriptor);
                                CommandLabel builder = new CommandLabel();
                                builder.setLabel(label);
                                sink.addItem(new CommandLauncher(this, builder.build(), quoted, args));
                            }
                        }
                    }
                } catch (Win32Exception | ParseException e) {
                }
            }
        }
    }

    // Wraps an unquoted executable path that contains spaces in quotes.
    private String quoteCommand(String command) {
        // A command that already starts with a quote is returned unchanged.
        if (!command.startsWith("\"")) {
            String lower = command.toLowerCase(Locale.ROOT);
            // Lowercasing must keep the length so that indices found in lower are valid in
            // command.
            Preconditions.check(lower.length() == command.length());
            int exeIndex = lower.indexOf(".exe ");
            int spaceIndex = command.indexOf(32);
            // Quotes only when the first space falls inside the program path, before ".exe ".
            // Example: C:\Program Files\app.exe "%1" becomes "C:\Program Files\app.exe" "%1",
            // where exeIndex + 4 ends right after ".exe". The command is returned unchanged if
            // there is no ".exe " (exeIndex -1), no space, or the first space is at index 0 or 1.
            if (spaceIndex > 1 && spaceIndex < exeIndex) {
                command = '"' + command.substring(0, exeIndex + 4) + '"' + command.substring(exeIndex + 4);
            }
        }
        return command;
    }

    private void addAction(ToolId id, Action action) {
        // Every action is tied to the shared dispatcher from the menu builder.
        actions.add(id, action, dispatcher);
    }

    private void addRunnableAction(ToolId id, Runnable runnable) {
        // Runnable-based ids are wrapped in RunnableAction so they share the registry with the
        // other actions.
        actions.add(id, new RunnableAction(this, runnable), dispatcher);
    }
}
