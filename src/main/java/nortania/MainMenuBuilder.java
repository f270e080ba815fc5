package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import org.jetbrains.annotations.NotNull;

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
    public ActionDispatcher getDispatcher() {
        return dispatcher;
    }

    @NotNull
    public MenuNames getMenuNames() {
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
            // The window is gone: a dispatch that closed it updates nothing more.
            registered.clear();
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
     * Opens the dialog that customizes menus and shortcuts: the menu items with their shortcuts;
     * the keys pressed in the field below become the selected item's shortcut (Backspace alone:
     * none). OK stores them in the key bindings and builds the menu bars of all windows again.
     */
    public void openCustomizeDialog(@NotNull FileManagerCallbacks callbacks, @NotNull DialogOptions dialogOptions) {
        final Map<ToolId, List<Shortcut>> changed = new LinkedHashMap<>();
        final Dialog dialog = new ButtonBarUtil(SWT.DIALOG_TRIM | SWT.RESIZE, "Customize", dialogOptions) {
            @Override
            @NotNull
            protected Control createContent(@NotNull Composite parent) {
                final Composite composite = ControlUtil.createComposite(parent);
                composite.setLayout(new GridLayout(1, false));
                final Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
                table.setHeaderVisible(true);
                final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
                tableData.heightHint = 300;
                table.setLayoutData(tableData);
                for (String title : new String[] {"Command", "Shortcut"}) {
                    final TableColumn column = new TableColumn(table, SWT.LEFT);
                    column.setText(title);
                    column.setWidth(250);
                }
                for (MenuModel menu : menuBar.getMenus()) {
                    for (Object entry : menu.getEntries()) {
                        if (entry instanceof MenuModel.Item) {
                            final MenuModel.Item item = (MenuModel.Item) entry;
                            final TableItem row = new TableItem(table, SWT.NONE);
                            row.setData(item.getId());
                            row.setText(new String[] {menu.getTitle() + " > " + item.getLabel(), text(item.resolveShortcuts())});
                        }
                    }
                }
                new Label(composite, SWT.NONE).setText("Press the new shortcut of the selected command:");
                final Text keys = new Text(composite, SWT.BORDER | SWT.SINGLE);
                keys.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                keys.addListener(SWT.KeyDown, e -> {
                    e.doit = false;
                    final int index = table.getSelectionIndex();
                    if (index >= 0 && (e.keyCode & SWT.MODIFIER_MASK) == 0) {
                        final List<Shortcut> shortcuts = e.keyCode == SWT.BS && e.stateMask == 0
                            ? Collections.emptyList() : Collections.singletonList(Shortcut.of(e.stateMask, e.keyCode));
                        changed.put((ToolId) table.getItem(index).getData(), shortcuts);
                        table.getItem(index).setText(1, text(shortcuts));
                    }
                });
                return composite;
            }

            @Override
            protected void createButtons(@NotNull ButtonBar buttonBar) {
                registerDefault(buttonBar.createButton(new ButtonAction(this, "OK", 0), ButtonRole.AFFIRMATION));
                buttonBar.createButton(new ButtonAction(this, Messages.getCancel(), -1), ButtonRole.CANCEL);
            }
        };
        if (dialog.open() == 0) {
            changed.forEach(registry.getContext().getFileModel().getUiSettings().getKeyBindings()::setShortcuts);
            for (FileManagerWindow window : FileManagerWindow.getWindows()) {
                window.getController().installMenuBar(registry.createMenuBar(), window.getShell());
            }
        }
    }

    private static String text(List<Shortcut> shortcuts) {
        return shortcuts.stream().map(Shortcut::getText).collect(Collectors.joining(", "));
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
