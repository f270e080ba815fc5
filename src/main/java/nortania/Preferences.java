package nortania;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's application preferences: theme, licence data, network, compare and bug report
 * settings. Each is kept in its own node of the settings; a change through a setter is saved and
 * reported to the change listener.
 */
public final class Preferences implements UserPreferences {
    public static final String THEME_AUTO = "auto";

    private final PreferencesNode node;
    private final Runnable changeListener;
    private final ThemeManager themeManager;
    private final LicenseInfo licenseInfo;
    private final NetworkSettings networkSettings;
    private final SyncSetup syncSetup;
    private final StatisticsSettings statistics;

    /**
     * @param settingsDir    the settings folder; custom theme files are read from it
     * @param changeListener told about every change made through this object
     */
    public Preferences(@NotNull PreferencesNode node, @NotNull File settingsDir, @NotNull Runnable changeListener) {
        this.node = node;
        this.changeListener = changeListener;
        themeManager = new ThemeManager(settingsDir, this::isCustomTheme);
        final PreferencesNode license = node.getChild("license");
        licenseInfo = new LicenseInfo(license.getString("licensee", null), license.getString("licenseText", null));
        networkSettings = new NetworkSettings();
        syncSetup = new SyncSetup(node.getChild("sync"));
        statistics = new StatisticsSettings(node.getChild("statistics"));
    }

    /** "auto" (follow the system), "light" or "dark". */
    @NotNull
    @Override
    public String getThemeMode() {
        return node.getString("themeMode", THEME_AUTO);
    }

    public void setThemeMode(@NotNull String themeMode) {
        node.setString("themeMode", themeMode);
        changeListener.run();
    }

    /** Whether the own theme files (own-light.theme, own-dark.theme) in the settings folder are used. */
    @Override
    public boolean isCustomTheme() {
        return node.getBoolean("customTheme", false);
    }

    @NotNull
    public ThemeManager getThemeManager() {
        return themeManager;
    }

    /** The registration data as entered. */
    @NotNull
    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    @NotNull
    @Override
    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    @NotNull
    @Override
    public SyncSetup getSyncSetup() {
        return syncSetup;
    }

    @NotNull
    public StatisticsSettings getStatistics() {
        return statistics;
    }

    /** True until the user has answered the bug report configuration once. */
    public boolean isBugReportConfigPending() {
        return node.getBoolean("bugReportConfigPending", true);
    }

    public void setBugReportConfigPending(boolean pending) {
        node.setBoolean("bugReportConfigPending", pending);
    }

    /** Whether bug reports are sent; null while not configured. */
    @Nullable
    public Boolean isSendBugReports() {
        return node.contains("sendBugReports") ? node.getBoolean("sendBugReports", false) : null;
    }

    public void setSendBugReports(boolean send) {
        node.setBoolean("sendBugReports", send);
        changeListener.run();
    }
}
