package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the application's own dialogs (help, licence request) with the services they need.
 */
public final class DialogFactory {
    private final String licenseUrl;
    private final LicenseManager licenseManager;
    private final LicenseInfo licenseInfo;
    private final NetworkSettings networkSettings;
    private final ProcessEnvironment processEnvironment;
    private final SyncSetup syncSetup;
    private final LicenseCallback licenseCallback;
    private final AppInfo appInfo;
    private final LicenseCheck licenseCheck;

    public DialogFactory(@NotNull String licenseUrl, @NotNull LicenseManager licenseManager, @NotNull LicenseInfo licenseInfo,
       @NotNull NetworkSettings networkSettings, @NotNull ProcessEnvironment processEnvironment, @NotNull SyncSetup syncSetup,
       @NotNull LicenseCallback licenseCallback, @NotNull AppInfo appInfo, @NotNull LicenseCheck licenseCheck) {
        this.licenseUrl = licenseUrl;
        this.licenseManager = licenseManager;
        this.licenseInfo = licenseInfo;
        this.networkSettings = networkSettings;
        this.processEnvironment = processEnvironment;
        this.syncSetup = syncSetup;
        this.licenseCallback = licenseCallback;
        this.appInfo = appInfo;
        this.licenseCheck = licenseCheck;
    }

    /**
     * The page where a licence is requested.
     */
    @NotNull
    public String getLicenseUrl() {
        return licenseUrl;
    }

    @NotNull
    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    @NotNull
    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    @NotNull
    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    @NotNull
    public ProcessEnvironment getProcessEnvironment() {
        return processEnvironment;
    }

    @NotNull
    public SyncSetup getSyncSetup() {
        return syncSetup;
    }

    @NotNull
    public LicenseCallback getLicenseCallback() {
        return licenseCallback;
    }

    @NotNull
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @NotNull
    public LicenseCheck getLicenseCheck() {
        return licenseCheck;
    }

    /**
     * A help dialog for the help found at helpContext (the help's base address).
     */
    @NotNull
    public HelpDialog create(@Nullable Shell parent, @NotNull String helpContext, @NotNull DialogOptions dialogOptions) {
        return new HelpDialog(parent, helpContext, dialogOptions);
    }

    /**
     * Shows a help topic.
     */
    public static final class HelpDialog {
        private final Shell parent;
        private final String helpContext;
        private final DialogOptions dialogOptions;

        HelpDialog(@Nullable Shell parent, @NotNull String helpContext, @NotNull DialogOptions dialogOptions) {
            this.parent = parent;
            this.helpContext = helpContext;
            this.dialogOptions = dialogOptions;
        }

        /**
         * Opens the topic's page below the help's base address in the browser.
         */
        public void show(@NotNull HelpTopic topic) {
            BrowserLauncher.open(helpContext + topic.getPage());
        }
    }
}
