/*
 * Implements the FileManagerCallbacks by routing each request to a matching action or dialog,
 * always passing the owning Session and the caller's DialogOptions. Compare, merge, folder,
 * welcome and task requests go to static action runners. Sync and compare-selection work on the
 * session's active window with the sync setup read from Settings at call time. The handler also
 * keeps a list of PreferencesListeners and relays every Settings change to them through one
 * listener registered in the constructor. Version text, working directory and date format are
 * passed through from AppInfo, the constructor arguments and the DateFormatProvider.
 */
package com.miratra.nortania;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.IoUtils;

import lombok.SneakyThrows;
import nortania.ActionId;
import nortania.ActionMap;
import nortania.AppInfo;
import nortania.ApplicationImages;
import nortania.BrowserLauncher;
import nortania.CompareSelectionAction;
import nortania.DateFormatProvider;
import nortania.DialogFactory;
import nortania.DialogOptions;
import nortania.FileCompareAction;
import nortania.FileManagerCallbacks;
import nortania.FileMergeAction;
import nortania.FolderOpenAction;
import nortania.HelpTopic;
import nortania.LicenseInfo;
import nortania.LicenseManager;
import nortania.PreferencesListener;
import nortania.ProcessEnvironment;
import nortania.TaskLauncher;
import nortania.UiStrings;
import nortania.UpdateCheckAction;
import nortania.WelcomeAction;

class FileManagerHandler implements FileManagerCallbacks {
	final Session owner;

	final Settings settings;

	final ProcessEnvironment taskRunner;

	final com.miratra.sc.application.ApplicationContext appContext;

	final DialogFactory dialogFactory;

	final DateFormatProvider dateFormatProvider;

	final Path workingDirectory;


	/**
	 * Raw list of PreferencesListener, filled by addPreferencesListener and emptied by
	 * removePreferencesListener. Duplicates are kept, and each copy is notified on every change.
	 */
	private final List listeners;

	FileManagerHandler(Session owner, Settings settings, ProcessEnvironment taskRunner, com.miratra.sc.application.ApplicationContext appContext, DialogFactory dialogFactory, DateFormatProvider dateFormatProvider, Path workingDirectory) {
		this.owner = owner;
		this.settings = settings;
		this.taskRunner = taskRunner;
		this.appContext = appContext;
		this.dialogFactory = dialogFactory;
		this.dateFormatProvider = dateFormatProvider;
		this.workingDirectory = workingDirectory;

		listeners = new ArrayList();
		// Registered once per handler. Each Settings change notifies all current listeners in the
		// order they were added.
		settings.addChangeListener(()-> {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				PreferencesListener next = (PreferencesListener)i.next();
				next.preferencesChanged();
			}
		});
	}

	@Override
	public void compareFiles(@Nullable Path leftFileOrEmpty, @Nullable Path rightFileOrEmpty, @NotNull DialogOptions dialogOptions) {
		// A null path becomes a null File through toFile. The first argument is always null here,
		// and the same holds for the merge and welcome calls.
		FileCompareAction.run(null, toFile(leftFileOrEmpty), toFile(rightFileOrEmpty), owner, dialogOptions);
	}

	@Override
	public void mergeFiles(@Nullable Path leftFileOrEmpty, @Nullable Path rightFileOrEmpty, @NotNull DialogOptions dialogOptions) {
		FileMergeAction.run(null, toFile(leftFileOrEmpty), toFile(rightFileOrEmpty), owner, dialogOptions);
	}

	@Override
	public void openWelcome(@NotNull DialogOptions dialogOptions) {
		WelcomeAction.run(null, owner, dialogOptions);
	}

	@Override
	public void runTask(@NotNull ActionId actionId, @NotNull Map arguments, @NotNull ActionMap actionMap, @NotNull DialogOptions dialogOptions,
		@NotNull Runnable afterTask) {
		// The monitor is fetched from the session's provider at each call rather than held by this
		// handler.
		TaskLauncher.run(actionId, arguments, actionMap, owner.monitorProvider.get(), dialogOptions, afterTask);
	}

	@Override
	public void openFolder(@Nullable Path dirOrEmpty, @NotNull DialogOptions dialogOptions) {
		FolderOpenAction.run(dirOrEmpty, owner, dialogOptions);
	}

	@Override
	public void openSettings(@NotNull DialogOptions dialogOptions) {
		owner.settingsDialog.show(dialogOptions);
	}

	@Override
	public void checkForUpdates(@NotNull DialogOptions dialogOptions) {
		UpdateCheckAction.run(taskRunner, dialogOptions);
	}

	@Override
	public void syncSelected(@NotNull DialogOptions dialogOptions) {
		// The sync setup is read fresh from preferences, so a change made in settings applies to
		// the next sync without rebuilding the handler.
		owner.getActiveWindow().sync(settings.getPreferences().getSyncSetup(), dialogOptions);
	}

	@Override
	public void compareSelected(@NotNull DialogOptions dialogOptions) {
		// Compare-selection from this entry point always includes hidden files.
		final boolean hiddenFiles = true;
		CompareSelectionAction.run(owner.getActiveWindow(), settings.getPreferences().getSyncSetup(), hiddenFiles, dialogOptions);
	}

	@Override
	public void openBrowser(@NotNull DialogOptions dialogOptions) {
		final String title = "Open Browser";
		BrowserLauncher.open(com.miratra.sc.application.DesktopSupport.get(appContext), title, dialogOptions);
	}

	@Override
	public void showHelp(@NotNull DialogOptions dialogOptions) {
		// A new help dialog is built on each call and opened at the default topic.
		dialogFactory.create(null, owner.helpContext, dialogOptions).show(HelpTopic.DEFAULT);
	}

	@Override
	@NotNull
	public DateFormat getDateFormat() {
		return dateFormatProvider.getDateFormat();
	}

	@Override
	public void addPreferencesListener(PreferencesListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePreferencesListener(PreferencesListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void describe(StringBuilder into) {
		// Produces "NortaNia <version label> (File Manager)".
		into.append("NortaNia ");
		into.append(AppInfo.getInstance().getVersionLabel());
		into.append(" (File Manager)");
	}

	@Override
	@NotNull
	public Path getWorkingDirectory() {
		return workingDirectory;
	}

	@Override
	public void showAbout(@NotNull DialogOptions dialogOptions) {
		ApplicationImages.showMessage("About " + UiStrings.getDisplayName(), UiStrings.getAppName() + " " + AppInfo.getInstance().getVersionLabel(),
			"Support: " + UiStrings.getSupportEmail() + "\nSales: " + UiStrings.getSalesEmail() + "\n\u00A9 " + UiStrings.getVendorName(), false, dialogOptions);
	}

	@Override
	public void checkForLatestBuild(@NotNull DialogOptions dialogOptions) {
		// Runs the same update check as checkForUpdates, with the same arguments.
		UpdateCheckAction.run(taskRunner, dialogOptions);
	}

	@Override
	public void contactSupport(@NotNull DialogOptions dialogOptions) {
		// Opens a mailto link to the support address taken from UiStrings.
		BrowserLauncher.open(com.miratra.sc.application.DesktopSupport.get(appContext), "mailto:" + UiStrings.getSupportEmail(), "Contact Support", dialogOptions);
	}

	@Override
	@SneakyThrows
	public void licenseAgreement(@NotNull DialogOptions dialogOptions) {
		// The agreement ships with the program, so it can always be read.
		try (InputStream stream = FileManagerHandler.class.getResourceAsStream("/nortania/license-agreement.txt")) {
			// With @SneakyThrows, an IOException from reading or closing the stream is rethrown
			// without being declared.
			ApplicationImages.showMessage("License Agreement", UiStrings.getDisplayName() + " License Agreement", IoUtils.readString(stream, "UTF-8"), false, dialogOptions);
		}
	}

	@Override
	public void register(@NotNull DialogOptions dialogOptions) {
		// Both the license manager and the license info come from the dialog factory, so the state
		// checked here matches what the factory holds.
		final LicenseManager licenseManager = dialogFactory.getLicenseManager();
		final LicenseInfo licenseInfo = dialogFactory.getLicenseInfo();
		// Here Exit only closes the dialog.
		new LicenseDialog(null, licenseManager, licenseInfo, licenseManager.check(licenseInfo, false), appContext, settings, dialogFactory).run();
	}

	@Override
	public void refreshAll() {
		owner.refreshAll();
	}

	@Nullable
	private File toFile(@Nullable Path pathOrEmpty) {
		// Null maps to null so the action runners get either a File or nothing; there is no other
		// conversion.
		if (pathOrEmpty != null) {
			return pathOrEmpty.toFile();
		}
		return null;
	}
}
