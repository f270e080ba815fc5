/*
 * Runs a loop around a three-button choice dialog: run() calls choose() while the licence state
 * needs registration, and the button index decides whether to open the request page, import a file
 * or give up. importLicense() is the only method that replaces the state, by checking the licence
 * again after a successful copy. The file chooser runs synchronously on the UI thread and hands
 * its result back as an object. Each error dialog takes the application's current dialog options.
 */
package com.miratra.nortania;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.ApplicationContext;
import com.miratra.sc.application.DesktopSupport;

import nortania.ApplicationImages;
import nortania.ChoiceDialog;
import nortania.ChoiceTask;
import nortania.Dialog;
import nortania.DialogFactory;
import nortania.DialogOptions;
import nortania.Environment;
import nortania.LicenseException;
import nortania.LicenseInfo;
import nortania.LicenseManager;
import nortania.LicenseState;
import nortania.LoggerFactory;
import nortania.SwtBootstrap;
import nortania.UiStrings;

/**
 * Shown at start while the licence needs registration, and by the Register command. The user
 * may request a licence (the licence request page opens in the browser), import a licence file (it is copied into the
 * settings directory and checked) or exit. {@link #run()} returns false on exit; it returns true
 * only once a check no longer needs registration.
 */
final class LicenseDialog extends ChoiceTask {
	/**
	 * Used when the Environment has no licenseServerUrl property.
	 */
	static final String DEFAULT_LICENSE_URL = "https://www.vendor.example/licenses?requestLicense&product=NortaNia";

	/**
	 * Button indices in the order createDialog adds the buttons: Request is 0 and Import is 1.
	 * Exit, at 2, and any other result fall to the exit branch of run().
	 */
	private static final int REQUEST = 0;
	private static final int IMPORT = 1;

	private final LicenseManager licenseManager;
	private final LicenseInfo licenseInfo;
	private final ApplicationContext appContext;
	/**
	 * Not final because importLicense replaces it with the result of a new check. The loop in
	 * run() reads it, and so does createDialog for its message text.
	 */
	private LicenseState state;

	LicenseDialog(@Nullable NortaNiaApp app, @NotNull LicenseManager licenseManager, @NotNull LicenseInfo licenseInfo, @NotNull LicenseState state,
		@NotNull ApplicationContext appContext, @NotNull Settings settings, @NotNull DialogFactory dialogFactory) {
		this.licenseManager = licenseManager;
		this.licenseInfo = licenseInfo;
		this.state = state;
		this.appContext = appContext;
	}

	/**
	 * Shows the dialog until the user exits or the licence no longer needs registration.
	 */
	boolean run() {
		// A state that already needs no registration makes run() return true without showing the
		// dialog.
		while (state.needsRegistration()) {
			final int choice = choose();
			if (choice == REQUEST) {
				requestLicense();
			}
			else if (choice == IMPORT) {
				importLicense();
			}
			else {
				return false;
			}
		}
		return true;
	}

	@Override
	@NotNull
	protected Dialog createDialog() {
		final ChoiceDialog dialog = ChoiceDialog.create(UiStrings.getDisplayName() + " Licence",
			UiStrings.getDisplayName() + " needs a valid licence.",
			state.getMessage() + "\n\nRequest a licence on the web page, or import the licence file you received.",
			true, getDialogOptions());
		dialog.addButton("Request Licence");
		dialog.addButton("Import Licence File...");
		dialog.addButton("Exit");
		return dialog;
	}

	private void requestLicense() {
		final String url = Environment.getString("licenseServerUrl", DEFAULT_LICENSE_URL);
		try {
			// When the browser cannot be opened, the failure is logged and the address is shown to
			// the user instead. The loop then offers the choice again.
			DesktopSupport.get(appContext).openUrl(url);
		}
		catch (IOException e) {
			LoggerFactory.getLogger("license").warn("Could not open " + url + ": " + e);
			ApplicationImages.showError(UiStrings.getDisplayName(), "The browser could not be opened.",
				"Please open " + url + " yourself.\n\n" + e.getMessage(), true, getDialogOptions());
		}
	}

	private void importLicense() {
		final File file = chooseLicenseFile();
		if (file == null) {
			return;
		}
		// Checked before copying, so an unsuitable file gets its own message and the import is
		// never attempted.
		if (!licenseManager.canImport(file)) {
			ApplicationImages.showError(UiStrings.getDisplayName(), "The file cannot be imported.",
				"\"" + file.getAbsolutePath() + "\" is not a licence file.", true, getDialogOptions());
			return;
		}
		try {
			licenseManager.importLicense(file);
		}
		catch (IOException | LicenseException e) {
			ApplicationImages.showError(UiStrings.getDisplayName(), "The licence file could not be imported.", e.getMessage(), true, getDialogOptions());
			return;
		}

		// The new state is kept even when it is refused, so run() loops again with the refusal
		// reason as the state's message.
		state = licenseManager.check(licenseInfo, true);
		if (state.needsRegistration()) {
			ApplicationImages.showError(UiStrings.getDisplayName(), "The licence was refused.", state.getMessage(), true, getDialogOptions());
		}
	}

	@Nullable
	private File chooseLicenseFile() {
		// The dialog is built on the UI thread through evaluateSync. Without a parent shell in the
		// options, a temporary shell is made and disposed in finally, while a shell taken from the
		// options is left open.
		final Object path = SwtBootstrap.evaluateSync(() -> {
			final Shell parent = getDialogOptions().getShell();
			final Shell shell = parent != null ? parent : new Shell(Display.getCurrent());
			try {
				final FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				fileDialog.setText("Import Licence File");
				return fileDialog.open();
			}
			finally {
				if (shell != parent) {
					shell.dispose();
				}
			}
		}, null);
		// FileDialog.open returns null on cancel, so anything that is not a String yields null and
		// importLicense stops quietly.
		return path instanceof String ? new File((String)path) : null;
	}

	@NotNull
	private static DialogOptions getDialogOptions() {
		return SwtBootstrap.getAppState().getDialogOptions();
	}
}
