package nortania;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the file manager asks of the application: compares and merges, the application dialogs and
 * commands, preference listeners and the date format. Implemented by the session's handler.
 * Some callers use older names; those are defaults that forward to the one method.
 */
public interface FileManagerCallbacks extends Settings {
    void compareFiles(@Nullable Path leftFileOrEmpty, @Nullable Path rightFileOrEmpty, @NotNull DialogOptions dialogOptions);

    void mergeFiles(@Nullable Path leftFileOrEmpty, @Nullable Path rightFileOrEmpty, @NotNull DialogOptions dialogOptions);

    void openWelcome(@NotNull DialogOptions dialogOptions);

    /**
     * Runs the action with the given id from actionMap with the given arguments, then afterTask.
     */
    void runTask(@NotNull ActionId actionId, @NotNull Map arguments, @NotNull ActionMap actionMap, @NotNull DialogOptions dialogOptions,
       @NotNull Runnable afterTask);

    void openFolder(@Nullable Path dirOrEmpty, @NotNull DialogOptions dialogOptions);

    void openSettings(@NotNull DialogOptions dialogOptions);

    /**
     * Opens the preferences; pageId names the page to show first, null for the first page.
     */
    default void showPreferences(@Nullable String pageId, @NotNull DialogOptions dialogOptions) {
        openSettings(dialogOptions);
    }

    void checkForUpdates(@NotNull DialogOptions dialogOptions);

    default void checkForNewVersion(@NotNull DialogOptions dialogOptions) {
        checkForUpdates(dialogOptions);
    }

    void checkForLatestBuild(@NotNull DialogOptions dialogOptions);

    void syncSelected(@NotNull DialogOptions dialogOptions);

    void compareSelected(@NotNull DialogOptions dialogOptions);

    void openBrowser(@NotNull DialogOptions dialogOptions);

    void showHelp(@NotNull DialogOptions dialogOptions);

    void showAbout(@NotNull DialogOptions dialogOptions);

    void register(@NotNull DialogOptions dialogOptions);

    void licenseAgreement(@NotNull DialogOptions dialogOptions);

    void contactSupport(@NotNull DialogOptions dialogOptions);

    /**
     * Refreshes every panel of every file manager window.
     */
    void refreshAll();

    void addPreferencesListener(PreferencesListener listener);

    void removePreferencesListener(PreferencesListener listener);

    default void addListener(PreferencesListener listener) {
        addPreferencesListener(listener);
    }

    default void removeListener(PreferencesListener listener) {
        removePreferencesListener(listener);
    }

    /**
     * Appends the product and edition, e.g. "NortaNia 3.5 (File Manager)".
     */
    void describe(StringBuilder into);

    @NotNull
    Path getWorkingDirectory();
}
