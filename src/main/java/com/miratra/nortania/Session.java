package com.miratra.nortania;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.AppComponents;
import nortania.AppContext;
import nortania.AppSettings;
import nortania.AbstractArchiveFileSystem;
import nortania.Caches;
import nortania.ColorScheme;
import nortania.DialogFactory;
import nortania.DialogOptions;
import nortania.Environment;
import nortania.FileManagerWindow;
import nortania.FileMergeAction;
import nortania.FileOptions;
import nortania.FolderOpenAction;
import nortania.LicenseCheck;
import nortania.LicenseManager;
import nortania.NamedLogger;
import nortania.LoggerFactory;
import nortania.NavigationSettings;
import nortania.ProcessEnvironment;
import nortania.SessionListener;
import nortania.StartupProperties;
import nortania.SwtBootstrap;
import nortania.WelcomeAction;

/**
 * One running application behind the licence check: the file manager's services, the handler the
 * file manager calls back, and the main window. open() shows what the command line asks for.
 */
public final class Session {
	private static final NamedLogger LOG = LoggerFactory.getLogger("session");

	/**
	 * Told about the session's start and end; cleared when the session ends.
	 */
	@Nullable
	SessionListener activeListener;

	/**
	 * The base address of the help pages.
	 */
	final String helpContext;

	/**
	 * The window that runs tasks requested from outside it: the main window.
	 */
	final Supplier<FileManagerWindow> monitorProvider;

	final Settings settings;

	final SettingsDialog settingsDialog;

	final Statistics statistics;

	private final Path tempFolder;
	private final Display display;
	private final ProcessEnvironment processEnv;
	private final FileManagerHandler handler;
	private AppContext context;
	private FileManagerWindow mainWindow;
	private boolean exitWithLastWindow;

	public Session(@NotNull com.miratra.sc.application.ApplicationContext appContext, @NotNull LicenseManager licenseManager,
		@NotNull DialogFactory dialogFactory, @NotNull LicenseCheck licenseCheck, @NotNull Settings settings, @NotNull Caches caches,
		@Nullable StartupProperties startupProperties, @NotNull Path tempFolder, @NotNull Display display, @NotNull ProcessEnvironment processEnv) {
		this.settings = settings;
		this.tempFolder = tempFolder;
		this.display = display;
		this.processEnv = processEnv;
		helpContext = Environment.getString("helpUrl", "https://www.vendor.example/help/nortania/");
		settingsDialog = new SettingsDialog(settings);
		statistics = new Statistics(processEnv);
		monitorProvider = () -> mainWindow;
		handler = new FileManagerHandler(this, settings, processEnv, appContext, dialogFactory,
			() -> DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT), Paths.get("").toAbsolutePath());
		activeListener = new SessionCloseListener(this);
		// The preferences dialog's view options show in the panels.
		settings.addChangeListener(this::refreshAll);
		SwtBootstrap.syncExec(this::createMainWindow);
	}

	private void createMainWindow() {
		final AppSettings appSettings = settings.getAppSettings();
		final NavigationSettings navigation = settings.getNavigationSettings();
		final FileOptions options = new FileOptions(settings.getNode("view"));
		final ColorScheme colors = new ColorScheme(display);
		final AppComponents components = new AppComponents() {
			@Override
			@NotNull
			public FileOptions getOptions() {
				return options;
			}

			@Override
			@NotNull
			public ColorScheme getColors() {
				return colors;
			}

			@Override
			@NotNull
			public NavigationSettings getNavigation() {
				return navigation;
			}

			@Override
			@NotNull
			public AppSettings getAppSettings() {
				return appSettings;
			}
		};
		context = new AppContext(appSettings, settings.getPreferences(), handler, components, display);
		AbstractArchiveFileSystem.setSevenZip(navigation.getToolSettings()::get7zipPath, () -> tempFolder, processEnv);
		mainWindow = new FileManagerWindow(context, display, processEnv, this::exit);
		// The session ends with the last file manager window, whichever window that is.
		display.addFilter(org.eclipse.swt.SWT.Dispose, e -> {
			// Every widget's disposal passes here: only shells are looked at.
			if (!(e.widget instanceof Shell)) {
				return;
			}
			final java.util.List<FileManagerWindow> windows = FileManagerWindow.getWindows();
			if (windows.size() == 1 && windows.get(0).getShell() == e.widget) {
				end();
			}
		});
	}

	/**
	 * Shows what the command line asks for: without files the file manager's main window, with
	 * one path the welcome dialog, with two or three files or folders a compare or merge.
	 */
	public void open(@NotNull CommandLineOptions options) {
		if (activeListener != null) {
			activeListener.onStart();
		}
		final DialogOptions dialogOptions = new DialogOptions(null);
		final java.util.List<File> files = options.getFiles();
		switch (files.size()) {
			case 0:
				mainWindow.open();
				break;
			case 1:
				WelcomeAction.run(files.get(0).toPath(), this, dialogOptions);
				break;
			case 2:
				if (files.get(0).isDirectory() && files.get(1).isDirectory()) {
					FolderOpenAction.compare(files.get(0).toPath(), files.get(1).toPath(), null, true,
						settings.getPreferences().getSyncSetup(), handler, dialogOptions);
				} else {
					handler.compareFiles(files.get(0).toPath(), files.get(1).toPath(), dialogOptions);
				}
				break;
			default:
				FileMergeAction.run(files.get(2), files.get(0), files.get(1), this, dialogOptions);
				break;
		}
		if (!files.isEmpty() && !exitWithLastWindow) {
			// Without the main window open, the application ends when its last window closes.
			exitWithLastWindow = true;
			display.addFilter(org.eclipse.swt.SWT.Dispose, e -> {
				if (e.widget instanceof Shell && !display.isDisposed()) {
					display.asyncExec(this::exitWhenIdle);
				}
			});
			exitWhenIdle();
		}
	}

	private void exitWhenIdle() {
		if (display.isDisposed() || mainWindow.getShell().isDisposed()) {
			return;
		}
		for (Shell shell : display.getShells()) {
			if (shell.isVisible()) {
				return;
			}
		}
		exit();
	}

	/**
	 * Closes every window; the application ends with the last one.
	 */
	void exit() {
		for (FileManagerWindow window : FileManagerWindow.getWindows()) {
			window.getShell().close();
		}
	}

	private void end() {
		if (activeListener != null) {
			activeListener.onSessionEnd();
		}
		try {
			settings.save();
		} catch (java.io.IOException e) {
			LOG.error("Failed to save the settings", e);
		}
		// After the current event: the display is not disposed from inside a dispose event.
		display.asyncExec(SwtBootstrap::disposeDisplay);
	}

	/**
	 * Reports the outcome of the last update, when the statistics are enabled.
	 */
	public void startStatistics(@Nullable Boolean upgradeSucceeded) {
		processEnv.execute(() -> new UpgradeStatsTask(this, true, upgradeSucceeded));
	}

	/**
	 * Lists both panels of every file manager window again.
	 */
	void refreshAll() {
		SwtBootstrap.asyncExec(() -> {
			for (FileManagerWindow window : FileManagerWindow.getWindows()) {
				window.refresh();
			}
		});
	}

	@NotNull
	public FileManagerWindow getMainWindow() {
		return mainWindow;
	}

	/**
	 * The file manager window the user works in: the last active one still open.
	 */
	@NotNull
	public FileManagerWindow getActiveWindow() {
		final java.util.List<FileManagerWindow> windows = FileManagerWindow.getWindows();
		return windows.isEmpty() ? mainWindow : windows.get(windows.size() - 1);
	}

	@NotNull
	public AppContext getContext() {
		return context;
	}

	/**
	 * The background executor the session's work runs on.
	 */
	@NotNull
	public ProcessEnvironment getProcessEnvironment() {
		return processEnv;
	}

	@NotNull
	public Display getDisplay() {
		return display;
	}

	/**
	 * The folder the program was started from: the folder of its jar (or of its classes).
	 */
	@NotNull
	public File getInstallDir() {
		try {
			final File location = new File(Session.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.isFile() ? location.getParentFile() : location;
		} catch (URISyntaxException | SecurityException | NullPointerException e) {
			return new File(System.getProperty("user.dir"));
		}
	}
}
