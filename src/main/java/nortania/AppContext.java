package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the shared services of one application instance.
 */
public class AppContext {
    private final ProcessEnvironment workspace;
    private final CommandRegistry commandRegistry;
    private final AppSettings settings;
    private final AppComponents fileModel;
    private final UserPreferences userPrefs;
    private final FileManagerCallbacks listenerHub;
    private final FileOperations uiFactory;
    private final ImageCache imageCache;

    public AppContext(@NotNull AppSettings settings, @NotNull UserPreferences userPrefs, @NotNull FileManagerCallbacks listenerHub,
       @NotNull AppComponents fileModel, @NotNull Display display
    ) {
        // Created first, because the file chooser registration and FileOperations both take it.
        workspace = new ProcessEnvironmentImpl();
        this.fileModel = fileModel;
        this.settings = settings;
        this.userPrefs = userPrefs;
        this.listenerHub = listenerHub;
        // CommandRegistry receives this before uiFactory and imageCache are set, so its
        // constructor must not read them.
        commandRegistry = new CommandRegistry(this);
        FileChooserField.register(workspace);
        uiFactory = new FileOperations(workspace);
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
    public ProcessEnvironment getWorkspace() {
        return workspace;
    }

    @NotNull
    public FileManagerCallbacks getListenerHub() {
        return listenerHub;
    }

    @NotNull
    public UserPreferences getUserPrefs() {
        return userPrefs;
    }

    public FileOperations getUiFactory() {
        return uiFactory;
    }

    /**
     * Each call returns a new refresher that refreshes everything through the listener hub.
     */
    public Refresher getRefresher() {
        return () -> listenerHub.refreshAll();
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Preference listeners are held by the listener hub. This class stores none itself.
     */
    public void addListener(PreferencesListener listener) {
        listenerHub.addListener(listener);
    }

    public void removeListener(PreferencesListener listener) {
        listenerHub.removeListener(listener);
    }
}
