/*
 * Bundles the application-wide services that windows share: it stores the settings, preferences,
 * listener hub and component model it is given, and creates its own process environment, command
 * registry, file operations and image cache. Creation order matters, because the process
 * environment must exist before the file chooser is registered and before file operations are
 * built on it. Refresh requests and preference listener changes are not handled here but forwarded
 * to the listener hub.
 */
package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class AppContext {
    private final ProcessEnvironment processEnvironment;
    private final CommandRegistry commandRegistry;
    private final AppSettings settings;
    private final AppComponents fileModel;
    private final UserPreferences userPrefs;
    private final FileManagerCallbacks listenerHub;
    private final FileOperations fileOperations;
    private final ImageCache imageCache;

    public AppContext(@NotNull AppSettings settings, @NotNull UserPreferences userPrefs, @NotNull FileManagerCallbacks listenerHub,
       @NotNull AppComponents fileModel, @NotNull Display display
    ) {
        // Created first because the file chooser registration and FileOperations below both
        // receive it.
        processEnvironment = new ProcessEnvironmentImpl();
        this.fileModel = fileModel;
        this.settings = settings;
        this.userPrefs = userPrefs;
        this.listenerHub = listenerHub;
        // CommandRegistry receives this before fileOperations and imageCache are set, so its
        // constructor must not read them.
        commandRegistry = new CommandRegistry(this);
        FileChooserField.register(processEnvironment);
        fileOperations = new FileOperations(processEnvironment);
        imageCache = new ImageCache(16, display);
    }

    @NotNull
    public AppSettings getSettings() {
        return settings;
    }

    @NotNull
    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    @NotNull
    public AppComponents getFileModel() {
        return fileModel;
    }

    @NotNull
    public ProcessEnvironment getProcessEnvironment() {
        return processEnvironment;
    }

    @NotNull
    public FileManagerCallbacks getListenerHub() {
        return listenerHub;
    }

    @NotNull
    public UserPreferences getUserPrefs() {
        return userPrefs;
    }

    public FileOperations getFileOperations() {
        return fileOperations;
    }

    /**
     * Each call returns a new Refresher; running it calls refreshAll on the hub at that moment.
     */
    public Refresher getRefresher() {
        return () -> listenerHub.refreshAll();
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Listeners are stored in the hub, not here, and removeListener forwards to the same hub.
     */
    public void addListener(PreferencesListener listener) {
        listenerHub.addListener(listener);
    }

    public void removeListener(PreferencesListener listener) {
        listenerHub.removeListener(listener);
    }
}
