package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the application's own dialogs (help, licence request) with the services they need.
 */
public final class DialogFactory {
    private final LicenseManager licenseManager;
    private final LicenseInfo licenseInfo;

    public DialogFactory(@NotNull String licenseUrl, @NotNull LicenseManager licenseManager, @NotNull LicenseInfo licenseInfo,
       @NotNull NetworkSettings networkSettings, @NotNull ProcessEnvironment processEnvironment, @NotNull SyncSetup syncSetup,
       @NotNull LicenseCallback licenseCallback, @NotNull AppInfo appInfo, @NotNull LicenseCheck licenseCheck) {
        this.licenseManager = licenseManager;
        this.licenseInfo = licenseInfo;
    }

    @NotNull
    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    @NotNull
    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    /**
     * A help dialog for the help found at helpContext (the help's base address).
     */
    @NotNull
    public HelpDialog create(@Nullable Shell parent, @NotNull String helpContext, @NotNull DialogOptions dialogOptions) {
        return new HelpDialog(helpContext);
    }

    /**
     * Shows a help topic.
     */
    public static final class HelpDialog {
        private final String helpContext;

        HelpDialog(@NotNull String helpContext) {
            this.helpContext = helpContext;
        }

        /**
         * Opens the topic's page below the help's base address in the browser.
         */
        public void show(@NotNull HelpTopic topic) {
            BrowserLauncher.open(helpContext + topic.getPage());
        }
    }
}
