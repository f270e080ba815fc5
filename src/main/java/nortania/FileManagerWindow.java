/*
 * Builds one top-level file manager shell: a toolbar row above a horizontal sash holding two
 * FilePanel instances. It serves actions as their ActionContext, where the active panel is the
 * source and the other panel is the target. The panels call back into the window for settings,
 * mounted roots, focus changes and context menus, and the window passes their changes on to its
 * own change listeners. Writes reported by the shared FileOperations, and the end of any task
 * reported through getProgress, refresh both panels on the UI thread. A static list tracks the
 * open windows, ordered by last activation.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file manager window: menu bar, toolbar and two panels. It is the ActionContext of its actions:
 * the panel that had the focus last is the active one, the other is the target.
 */
public final class FileManagerWindow implements ActionContext {
    /**
     * Registry of all open windows; copy-on-write so getWindows can copy it while the activation
     * and dispose listeners reorder or remove entries.
     */
    private static final List<FileManagerWindow> windows = new CopyOnWriteArrayList<>();

    private final AppContext context;
    private final Shell shell;
    private final TaskQueue queue;
    private final Toolbar toolbar;
    private final FilePanel leftPanel;
    private final FilePanel rightPanel;
    private final DriveChanger leftChanger;
    private final DriveChanger rightChanger;
    private final ToolMenuController controller;
    /**
     * Run by fireChanged when the active side changes or a panel reports a change; copy-on-write,
     * so a listener may add or remove listeners while they run.
     */
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private final TaskQueue.ExitHandler exitHandler;
    /**
     * Set from the saved last-used side once both panels exist, then updated by panel focus
     * through setActivePanel.
     */
    private FilePanel activePanel;
    @Nullable
    private List<?> roots;

    public FileManagerWindow(@NotNull AppContext context, @NotNull Display display, @NotNull ProcessEnvironment taskRunner,
       @NotNull TaskQueue.ExitHandler exitHandler) {
        this.context = context;
        this.exitHandler = exitHandler;
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText("NortaNia");
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 2;
        shell.setLayout(layout);
        queue = new TaskQueue(shell, taskRunner, exitHandler);

        final ViewSettings viewSettings = context.getFileModel().getOptions().getViewSettings();
        // The toolbar must exist before the panels are built, because each panel lists its root in
        // its constructor and asks isShowHidden, which reads the toolbar.
        toolbar = new Toolbar(shell, viewSettings.isShowHiddenFiles());
        toolbar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Toggling hidden files stores the choice in the shared view settings and lists both
        // panels again.
        toolbar.addListener(() -> {
            viewSettings.setShowHiddenFiles(toolbar.isShowHidden());
            refresh();
        });

        final SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final AppSettings appSettings = context.getFileModel().getAppSettings();
        // Each side starts at its saved folder if that is still a directory, otherwise in the
        // user's home.
        leftPanel = new FilePanel(this, sash, true, Directory.of(startPath(appSettings.getLeftDir())));
        rightPanel = new FilePanel(this, sash, false, Directory.of(startPath(appSettings.getRightDir())));
        // isRightSideLastUsed mirrors setLastUsedSide(!isLeft), so the side used last becomes
        // active again.
        activePanel = appSettings.isRightSideLastUsed() ? rightPanel : leftPanel;
        leftChanger = new DriveChanger(this, leftPanel);
        rightChanger = new DriveChanger(this, rightPanel);

        controller = new ToolMenuController(this, leftChanger, rightChanger, context, queue, taskRunner, toolbar);
        controller.installMenuBar(context.getCommandRegistry().createMenuBar(), shell);

        // Only ids the controller has an action for get a button; a missing one is skipped. The
        // order of this array is the button order.
        for (ToolId id : new ToolId[] {ToolMenuController.goToPrev, ToolMenuController.goToNext, ToolMenuController.goToParent,
           ToolMenuController.refresh, ToolMenuController.showHidden, ToolMenuController.viewer, ToolMenuController.copyTo,
           ToolMenuController.moveTo, ToolMenuController.createDir, ToolMenuController.delete}) {
            final Action action = controller.getActions().get(id);
            if (action != null) {
                toolbar.addButton(action);
            }
        }
        final Button menuButton = new Button(toolbar.getControl(), SWT.PUSH);
        menuButton.setText("Menu");
        menuButton.addListener(SWT.Selection, e -> controller.popup(shell));

        // Operations that write through FileOperations refresh the panels when they release it.
        final Consumer<Set<Path>> changed = folders -> onUiThread(this::refresh);
        context.getFileOperations().addChangeListener(changed);
        // Disposal detaches the listener from the shared FileOperations, which outlives this
        // window, and drops the window from the registry.
        shell.addListener(SWT.Dispose, e -> {
            controller.dispose();
            context.getFileOperations().removeChangeListener(changed);
            windows.remove(this);
        });
        // The window the user works in comes last.
        shell.addListener(SWT.Activate, e -> {
            windows.remove(this);
            windows.add(this);
        });
        shell.setSize(1100, 700);
        windows.add(this);
    }

    private static Path startPath(DirectorySettings settings) {
        final Path last = settings.getLastPath();
        // A saved path that was deleted or is no longer a folder falls back to the home directory.
        return last != null && Files.isDirectory(last) ? last : Paths.get(Environment.USER_HOME);
    }

    /**
     * Opens another window with the same services, next to this one.
     */
    @NotNull
    public FileManagerWindow openNewWindow() {
        // Shares the AppContext, display and exit handler; the process environment is taken from
        // the context. The new shell is placed 30 pixels right of and below this one.
        final FileManagerWindow window = new FileManagerWindow(context, shell.getDisplay(), context.getProcessEnvironment(), exitHandler);
        final org.eclipse.swt.graphics.Point location = shell.getLocation();
        window.shell.setLocation(location.x + 30, location.y + 30);
        window.open();
        return window;
    }

    @NotNull
    public static List<FileManagerWindow> getWindows() {
        // Returns a snapshot copy, so callers can open or close windows while they iterate.
        return new ArrayList<>(windows);
    }

    public void open() {
        shell.open();
        // Focuses the active side's table so that keyboard input goes to the side used last.
        activePanel.getTable().setFocus();
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public TaskQueue getQueue() {
        return queue;
    }

    @NotNull
    public ToolMenuController getController() {
        return controller;
    }

    @NotNull
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Lists both panels again.
     */
    public void refresh() {
        leftPanel.refresh();
        rightPanel.refresh();
    }

    /**
     * Compares or synchronizes the two panels' folders with the given setup.
     */
    public void sync(@NotNull SyncSetup syncSetup, @NotNull DialogOptions dialogOptions) {
        // A null name set compares every top-level entry; whether hidden files take part follows
        // the toolbar.
        comparePanels(null, isShowHidden(), syncSetup, dialogOptions);
    }

    /**
     * Opens the directory compare of the two panels' folders, limited to the given top-level names
     * (null: all).
     */
    void comparePanels(@Nullable Set<String> names, boolean hiddenFiles, @NotNull SyncSetup syncSetup, @NotNull DialogOptions dialogOptions) {
        final Directory left = leftPanel.getDirectory();
        final Directory right = rightPanel.getDirectory();
        // Does nothing unless both panels show plain directories; a panel on any other kind of
        // root returns null from getDirectory.
        if (left != null && right != null) {
            FolderOpenAction.compare(left.getPath(), right.getPath(), names, hiddenFiles, syncSetup, context.getListenerHub(), dialogOptions);
        }
    }

    @Override
    @NotNull
    public FilePanel getActivePanel() {
        return activePanel;
    }

    @NotNull
    public FilePanel getOtherPanel() {
        // The side that is not active is the one getTargetDirectory reads.
        return activePanel == leftPanel ? rightPanel : leftPanel;
    }

    // Called by the panels.

    void setActivePanel(@NotNull FilePanel panel) {
        // Focusing the same panel again neither rewrites the setting nor fires the listeners.
        if (activePanel != panel) {
            activePanel = panel;
            // Stores true when the right panel becomes active.
            context.getFileModel().getAppSettings().setLastUsedSide(!panel.isLeft());
            fireChanged();
        }
    }

    void panelChanged(@NotNull FilePanel panel) {
        // The panel argument is not used; listeners read the new state back through the context
        // getters.
        fireChanged();
    }

    @NotNull
    DriveChanger getDriveChanger(@NotNull FilePanel panel) {
        return panel == leftPanel ? leftChanger : rightChanger;
    }

    void openCurrentEntry() {
        // Enter or a double-click runs the open action. Its enabled state is recomputed first, so
        // it reflects the entry now under the cursor.
        final Action open = controller.getActions().get(ToolMenuController.open);
        if (open != null) {
            open.updateEnabledState();
            open.invoke();
        }
    }

    void showContextMenu(@NotNull FilePanel panel) {
        // Making the clicked panel active first means the menu's actions work on that side, even
        // if it had no focus.
        setActivePanel(panel);
        final Menu menu = new Menu(shell, SWT.POP_UP);
        controller.createMenuModel().fill(menu, controller.getActions(), null);
        // Each popup builds a fresh Menu. It is disposed after it hides, deferred with asyncExec
        // so that a chosen item's selection, which can arrive after the hide, still finds the menu
        // alive.
        menu.addListener(SWT.Hide, e -> shell.getDisplay().asyncExec(menu::dispose));
        menu.setVisible(true);
    }

    /**
     * The mounted roots (FileStoreInfo), listed once and again after refreshRoots().
     */
    @NotNull
    List<?> getRoots() {
        if (roots == null) {
            // RootLister runs only on first use and after refreshRoots.
            roots = RootLister.listRoots();
        }
        return roots;
    }

    @NotNull
    List<?> refreshRoots() {
        // Drops the cache so that this call lists the mounts again.
        roots = null;
        return getRoots();
    }

    @NotNull
    AppComponents getComponents() {
        return context.getFileModel();
    }

    @Nullable
    SortingSettings getSortingSettings() {
        return context.getFileModel().getNavigation().getSortingSettings();
    }

    void rememberPath(@NotNull FilePanel panel, @NotNull Path path) {
        final AppSettings appSettings = context.getFileModel().getAppSettings();
        (panel.isLeft() ? appSettings.getLeftDir() : appSettings.getRightDir()).setLastPath(path);
    }

    boolean isShowHidden() {
        return toolbar == null || toolbar.isShowHidden();
    }

    @NotNull
    DateFormat getDateFormat() {
        return context.getListenerHub().getDateFormat();
    }

    /**
     * Runs the work now on the UI thread, or later there when called from a background task.
     */
    private void onUiThread(Runnable work) {
        final Display display = shell.getDisplay();
        // On the UI thread the work runs at once and synchronously.
        if (Display.getCurrent() == display) {
            work.run();
        } else if (!display.isDisposed()) {
            display.asyncExec(() -> {
                if (!shell.isDisposed()) {
                    work.run();
                }
            });
        }
    }

    private void fireChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    // ActionContext

    @Override
    @NotNull
    public FilePanel getLeftPanel() {
        return leftPanel;
    }

    @Override
    @NotNull
    public FilePanel getRightPanel() {
        return rightPanel;
    }

    @Override
    @NotNull
    public FileRoot getRoot() {
        return activePanel.getRoot();
    }

    @Override
    @Nullable
    public Directory getCurrentDirectory() {
        return activePanel.getDirectory();
    }

    @Override
    @Nullable
    public Directory getTargetDirectory() {
        return getOtherPanel().getDirectory();
    }

    @Override
    @Nullable
    public EntryInfo getCurrentEntry() {
        return activePanel.getCurrentEntry();
    }

    @Override
    @NotNull
    public Set<EntryInfo> getSelection() {
        return activePanel.getSelection();
    }

    /**
     * Refreshes both panels when an operation ends; navigation moves the active panel.
     */
    @Override
    @NotNull
    public Progress getProgress() {
        // Captured now: navigation goes to the panel that was active when the operation began,
        // even if the user switches sides meanwhile.
        final FilePanel panel = activePanel;
        return new Progress() {
            @Override
            public void finish() {
                // These callbacks may come from a background task, so each one goes through
                // onUiThread.
                onUiThread(FileManagerWindow.this::refresh);
            }

            @Override
            public void navigateTo(@NotNull Path path) {
                onUiThread(() -> panel.navigateTo(path));
            }

            @Override
            public void navigateTo(@NotNull FileRoot root) {
                onUiThread(() -> panel.navigateTo(root));
            }
        };
    }

    @Override
    public void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    @Override
    public void removeChangeListener(@NotNull Runnable listener) {
        changeListeners.remove(listener);
    }
}
