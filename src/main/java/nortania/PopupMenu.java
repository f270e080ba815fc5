package nortania;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main menu shown as a popup: MenuBarModel.show(actions, popupMenu, shell) builds it (and
 * hands it over with setMenu), reporting each named submenu to the callbacks added with addMenu
 * so that their owner can fill them (the tools menu). Submitted to the window's TaskQueue, it
 * opens the built menu once the current event has been handled.
 */
public final class PopupMenu implements QueuedTask {
    private final Map<String, Consumer<Ready>> callbacks = new HashMap<>();
    @Nullable
    private Menu menu;

    /**
     * A submenu that has just been created.
     */
    public interface Ready {
        @NotNull
        Menu getMenu();
    }

    public void addMenu(@NotNull String id, @NotNull Consumer<Ready> callback) {
        callbacks.put(id, callback);
    }

    /**
     * Called by MenuModel when the submenu named id exists.
     */
    void menuCreated(@NotNull String id, @NotNull Menu submenu) {
        final Consumer<Ready> callback = callbacks.get(id);
        if (callback != null) {
            callback.accept(() -> submenu);
        }
    }

    /**
     * Called by MenuBarModel with the popup it built, before showing it. A previous popup is
     * disposed.
     */
    public void setMenu(@NotNull Menu menu) {
        dispose();
        this.menu = menu;
    }

    /**
     * Opens the menu at the pointer.
     */
    @Override
    public void run() {
        if (menu != null && !menu.isDisposed()) {
            menu.setVisible(true);
        }
    }

    public void dispose() {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = null;
    }
}
