/*
 * Runs the desktop application from its command line up to the first open session. run() sets up
 * the settings directory and license store. It then either prints help or writes the default theme
 * files and returns, or it creates the SWT display, a splash screen and a process environment. It
 * hands startApp to that environment while the calling thread runs the SWT event loop. startApp
 * takes a single-instance lock or forwards the options to a running instance, then sets up
 * logging, settings and theme, caches, a temp folder, updater cleanup, the licence, the command
 * server and the Session, and finally opens the session unless an update takes over. Failure paths
 * dispose the display and exit with -1 for errors, 1 for an unregistered licence and 2 for a
 * blocked start.
 */
package com.miratra.nortania;

import com.miratra.sc.application.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.TreeSet;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpecBuilder;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.Action;
import nortania.ActionScope;
import nortania.AppInfo;
import nortania.AppSetup;
import nortania.ApplicationImages;
import nortania.BannerStyle;
import nortania.CacheFactory;
import nortania.Caches;
import nortania.CommandServer;
import nortania.CommandServerFailure;
import nortania.CompareCommands;
import nortania.DefaultLicenseCheck;
import nortania.DefaultProcessEnvironment;
import nortania.DialogFactory;
import nortania.DialogOptions;
import nortania.DisplayHooks;
import nortania.DisplayResources;
import nortania.Environment;
import nortania.FeatureFlags;
import nortania.GlobalInit;
import nortania.ImageRegistry;
import nortania.InstallationUpdater;
import nortania.InstanceManager;
import nortania.JvmInfo;
import nortania.LicenseCallback;
import nortania.LicenseCheck;
import nortania.LicenseException;
import nortania.LicenseHolder;
import nortania.LicenseInfo;
import nortania.LicenseManager;
import nortania.LicenseManagerFactory;
import nortania.LicenseState;
import nortania.LicenseStore;
import nortania.LockFile;
import nortania.NamedLogger;
import nortania.LoggerFactory;
import nortania.OpenCommand;
import nortania.PackOptions;
import nortania.PingCommand;
import nortania.PlatformFlags;
import nortania.Preconditions;
import nortania.Preferences;
import nortania.ProcessEnvironment;
import nortania.ProcessTaskExecutor;
import nortania.StartupBlockedTexts;
import nortania.StartupProperties;
import nortania.SwtBootstrap;
import nortania.TaskExecution;
import nortania.TimeUtil;
import nortania.UiStrings;
import nortania.UpdaterLog;
import nortania.UpdaterPaths;
import nortania.VersionBanner;

public final class NortaNiaApp extends com.miratra.sc.application.AbstractApplication {
	/**
	 * Registered with the parser in configureParser and read in run only after the help and
	 * theme-file exits. It is later forwarded to a running instance or given to the session.
	 */
	private final CommandLineOptions options = new CommandLineOptions();
	/**
	 * Fixed in the constructor. It is the root for the ApplicationContext and for most migration
	 * source directories.
	 */
	private final File configDir;
	/**
	 * Assigned in configureParser; run() calls set.has on it, so the parser has to be configured
	 * before run.
	 */
	private OptionSpecBuilder writeThemeOption;
	/**
	 * Set by initSettings from the loaded properties file and passed on to the Session.
	 */
	private StartupProperties startupProperties;

	public NortaNiaApp(@NotNull String[] arguments) {
		super("nortania", arguments);

		// Texts are set before anything reads the display name, app name or addresses from
		// UiStrings.
		UiStrings.initTexts("NortaNia", "NortaNia", "product@vendor.example", "sales@vendor.example", "vendor", "vendor");
		configDir = com.miratra.sc.application.ApplicationContext.getDefaultConfigDir();
	}

	public static void main(String[] args) {
		new NortaNiaApp(args).start();
	}

	@Override
	protected void configureParser(@NotNull OptionParser parser) {
		super.configureParser(parser);
		options.register(parser);

		writeThemeOption = parser.accepts("write-default-theme-file", "write the default theme file");
	}

	@Override
	protected void run(@NotNull OptionSet set) {
		checkJavaVersion("1.8");

		com.miratra.sc.application.ApplicationContext appContext = com.miratra.sc.application.ApplicationContext.create(AppInfo.getInstance().getSettingsDirName(), configDir);
		final PropertiesFile propertiesFile = new PropertiesFile(appContext, "nortania.properties", "nortania.vmoptions");

		// Created before initSettings, which uses it as the LicenseStore that receives the
		// settings directory and any licence imported during migration.
		LicenseManager accelerators = LicenseManagerFactory.create(appContext.getDataDir(), AppInfo.getInstance());
		initSettings(appContext, propertiesFile, accelerators);

		// Help is printed and run() returns before any display is created, so no UI appears.
		if (isHelpRequested(set)) {
			System.out.println("Usage: nortania [OPTION]... [--] [FILE]...");
			System.out.println(" [FILE]...:");
			System.out.println("  Directory Compare: <left-dir>  <right-dir>");
			System.out.println("  File Compare     : <left-file> <right-file>");
			System.out.println("                     <left-dir>  <right-file>");
			System.out.println("                     <left-file> <right-dir>");
			System.out.println("  File Merge       : <left-file> <right-file> <merge-file>");
			System.out.println();
			System.out.println("  If just one file/dir is specified, the welcome dialog shows and suggests the");
			System.out.println("  path in the clipboard as second path for the file or directory compare.");
			System.out.println();
			System.out.println("  Use -- to separate options from files, even if a file is named '--help'.");
			System.out.println();
			printOptionsHelp();
			return;
		}

		// Writes the default light and dark themes into the settings directory as own-light.theme
		// and own-dark.theme, then stops without starting the UI.
		if (set.has(writeThemeOption)) {
			writeThemeFile("sync-light-theme.properties", new File(appContext.getSettingsDir(), "own-light.theme"));
			writeThemeFile("sync-dark-theme.properties", new File(appContext.getSettingsDir(), "own-dark.theme"));
			return;
		}

		options.read(set);

		final NamedLogger systemLog = getSystemLog();
		logEnvironment(appContext, systemLog);

		Display display = createDisplay(appContext, "nortania.handles", AppInfo.getInstance().isDevelopmentBuild());
		DisplayInitializer.init(display);
		DisplayResources.init(display);

		// The splash is updated from startApp through setText and setProgress with a total of 10.
		PackOptions splash = com.miratra.sc.application.SplashScreen.show(ImageRegistry.getSplashImage(), display, 1);

		ProcessEnvironment processEnv = new DefaultProcessEnvironment();

		DisplayHooks.install(display);

		initProcessEnvironment(processEnv);
		ImageRegistry.load();
		GlobalInit.init();
		TaskExecution.install(new ProcessTaskExecutor(processEnv));

		// Startup work is handed to processEnv while this thread continues into the SWT event
		// loop; UI steps inside startApp go through SwtBootstrap.syncExec.
		processEnv.execute(() -> {
			try {
				startApp(appContext, accelerators, processEnv, display, splash);
				// Returning on success skips the shutdown queued below. An IOException shows the
				// fatal dialog, other exceptions go to Preconditions, and both then fall through
				// to dispose and exit -1.
				return;
			} catch (IOException e) {
				new FatalFailureDialog(this, e).open();
			} catch (Exception e) {
				Preconditions.handleException(e);
			}
			// Queued with asyncExec so disposal and exit happen through the running event loop.
			SwtBootstrap.asyncExec(() -> {
				SwtBootstrap.disposeDisplay();
				System.exit(-1);
			});

		});

		SwtBootstrap.runEventLoop();

		// Reached only once runEventLoop returns, giving exit code 0.
		System.exit(0);
	}

	private void startApp(com.miratra.sc.application.ApplicationContext appContext, LicenseManager accelerators, ProcessEnvironment processEnv, Display display,
		PackOptions splash) throws IOException {
		splash.setText("Trying to find a running instance...");

		final File lockFile = InstanceManager.getLockFile(appContext);
		final LockFile lockManager = new LockFile(lockFile);
		boolean locked = lockManager.tryLock(true);
		// For example, if another instance holds the lock, exit is not blocked and
		// exitRunningInstance is unset (default true), the running instance is asked to exit. The
		// code then waits one second and tries the lock once more.
		if (!locked && !PlatformFlags.isExitBlocked() && Environment.getBoolean("exitRunningInstance", true)) {
			// exit the running instance
			InstanceManager.exitRunningInstance(appContext);
			TimeUtil.sleep(1.0d);
			// try to get lock again
			locked = lockManager.tryLock(true);
		}
		splash.setProgress(1, 10);

		// Still unlocked: the options are forwarded to the running instance. Success exits with 0;
		// failure shows an error naming the lock file path and exits with -1.
		if (!locked) {
			// lock file could not be acquired => try to connect to running instance
			splash.setText("Trying to connect to running instance...");
			boolean success = InstanceManager.sendToRunningInstance(options, appContext);
			if (!success) {
				ApplicationImages.showError(UiStrings.getDisplayName(), "It seems that " + UiStrings.getDisplayName() + " is already running.",
					"Instead of running separate instances you can open multiple project windows in " + UiStrings.getDisplayName()
						+ ".\n\n"
						+ "If you are sure that no " + UiStrings.getDisplayName() + " instance is running any more you should delete the lock file\n"
						+ lockFile.getAbsolutePath(),
					false,
					SwtBootstrap.getAppState().getDialogOptions());
			}
			SwtBootstrap.disposeDisplay();
			System.exit(success ? 0 : -1);
			return;
		}

		// no running instance found => continue startup
		splash.setText("Setting up log...");
		// Logging is set up only after the lock is held, so a second instance never writes to the
		// log files.
		setupLogging(appContext, processEnv);
		UpdaterLog.init(AppInfo.getInstance(), LoggerFactory.getLogger("nortania.update"), "NortaNiaUpdater");
		splash.setProgress(3, 10);

		startDeadlockDetection(display, LoggerFactory.getLogger("deadlock-detection"));

		splash.setText("Loading settings...");
		// Sorted set of cache names, shared with Settings and later handed to initCaches.
		TreeSet cacheNames = new TreeSet();
		Settings settings = new Settings(cacheNames, appContext);
		AppSetup.applyPreferences(settings.getPreferences());
		SwtBootstrap.syncExec(() -> {
			final Preferences preferences = settings.getPreferences();
			final String themeMode = preferences.getThemeMode();
			final String themeFile = resolveThemeFile(display, themeMode,
				"sync-light-theme.properties",
				"sync-dark-theme.properties",
				"sync-dark-default-theme.properties");
			// The resolved theme file is applied only for mode "auto" or a custom theme; any other
			// mode passes null. For example, mode "auto" uses the file chosen by resolveThemeFile
			// for this display.
			preferences.getThemeManager().apply(display, "auto".equals(themeMode) || preferences.isCustomTheme() ? themeFile : null);
		});
		splash.setProgress(4, 10);

		Caches
			caches =
			CacheFactory.create(settings.getCacheSettings());

		initCaches(caches, cacheNames);

		Path tempFolder;
		try {
			// The prefix is the lowercased display name plus "-", e.g. "nortania-", followed by a
			// generated suffix.
			tempFolder = Files.createTempDirectory(UiStrings.getDisplayName().toLowerCase(Locale.ROOT) + "-");
		} catch (IOException e) {
			// This wrapped exception reaches the catch in run, so FatalFailureDialog shows "Failed
			// to create a temp directory..." as its details.
			throw new IOException("Failed to create a temp directory. Please check your file permissions.", e);
		}
		settings.getWorkspace().getTempFiles().init(tempFolder.toFile(), caches, processEnv);

		File updaterDir = InstallationUpdater.getUpdaterDir(UpdaterPaths.get(UiStrings.getAppName(), UiStrings.getVendorName()));
		// The result may be null and is carried through startSession to the statistics task, which
		// reports only a non-null outcome.
		Boolean upgradeSucceeded = InstallationUpdater.cleanUpUpdaterFiles(
			new File(appContext.getSettingsDir(), "updater-log.txt"),
			updaterDir);

		exitOnFailedCheck();

		String defaultLicenseUrl = "https://www.vendor.example/licenses?requestLicense&product=NortaNia";
		// The environment value licenseServerUrl overrides the default licence request URL.
		String licenseUrl = Environment.getString("licenseServerUrl", defaultLicenseUrl);
		DialogFactory
			dialogFactory =
			new DialogFactory(licenseUrl, accelerators, settings.getPreferences().getLicenseInfo(), settings.getPreferences().getNetworkSettings(), processEnv,
				settings.getPreferences().getSyncSetup(),
				new LicenseCallback(accelerators),
				AppInfo.getInstance(),
				new DefaultLicenseCheck(accelerators));

		// May end the process with exit code 1 if registration is needed and not completed.
		LicenseCheck fileSystemAccess = prepareCaches(appContext, accelerators, dialogFactory, settings, caches);

		if (settings.getPreferences().isBugReportConfigPending()) {
			new BugReportDialog(this, settings).show();
		}

		LicenseHolder serializerAccess = accelerators.getHolder();
		// Second applySettings call, this time with the manager's holder and the stored licence
		// info; prepareCaches made the first one with AppInfo and the checked state.
		applySettings(serializerAccess, settings.getPreferences().getLicenseInfo(), fileSystemAccess, caches);

		splash.setText("Installing command server...");

		CommandServer commandServer;

		try {
			commandServer = InstanceManager.startCommandServer(appContext, processEnv);
		} catch (IOException e) {
			NamedLogger logger = LoggerFactory.getLogger("command-server");
			logger.error(e);
			CommandServerFailure.report();
			// On failure startApp returns normally without creating a session, so run's shutdown
			// path is not queued.
			return;
		}

		splash.setProgress(6, 10);

		final Session session = new Session(appContext, accelerators, dialogFactory, fileSystemAccess, settings,
			caches, startupProperties, tempFolder, display, processEnv);

		if (FeatureFlags.isWindows()) {
			SwtBootstrap.syncExec(() -> showStartupWindow(display, session));

		}

		// Handlers are registered only when a server was actually returned.
		if (commandServer != null) {
			commandServer.addHandler(new OpenCommand(session.getMainWindow()));
			commandServer.addHandler(new PingCommand());
			CompareCommands.register(commandServer, session);
			splash.setProgress(9, 10);
		}

		// Opens the session and, on Windows, the startup notice, both inside syncExec. The same
		// runnable is handed to the updater and run here.
		final Runnable openSessionRunnable = () -> SwtBootstrap.syncExec(() -> {
			session.open(options);
			if (FeatureFlags.isWindows()) {
				new StartupNotice(this, display, session).show();
			}
		});

		// When the updater takes over, startSession returns false, and neither the session nor
		// statistics are started here.
		if (!startSession(session, openSessionRunnable, upgradeSucceeded, SwtBootstrap.getAppState().getDialogOptions())) {
			return;
		}

		openSessionRunnable.run();
	}

	/**
	 * Called only on Windows, inside syncExec, after the Session exists so its main window can be
	 * passed in.
	 */
	private void showStartupWindow(Display display, Session session) {
		final DialogOptions parentOptions = SwtBootstrap.getAppState().getDialogOptions();
		StartupWindow startupWindow = new StartupWindow(this, session, parentOptions);
		startupWindow.open(UiStrings.getDisplayName(), session.getMainWindow(), display);
	}

	/**
	 * Loads the log configuration, installs the file handler and the bug reporter, then prints the
	 * version banner and system facts. An IOException from the first steps prints the trace,
	 * disposes the display and exits with -1.
	 */
	private void setupLogging(com.miratra.sc.application.ApplicationContext appContext, ProcessEnvironment processEnv) {
		try {
			loadLogConfiguration(appContext, "/nortania/logger.properties", null);
			AppSetup.installLogHandler(appContext.getSettingsDir(), new LogFileHandler(this, processEnv));
			SwtBootstrap.syncExec(() -> {
				final AppInfo appInfo = AppInfo.getInstance();
				final int expirationDays = appInfo.getExpirationDays();
				com.miratra.sc.application.BugReporter.install(appInfo.getVersion(), expirationDays, LoggerFactory.getRootLogger(),
					Environment.getString("bugReportUrl", "https://www.vendor.example/api/bugreport/nortania"), processEnv, false);
			});
		} catch (IOException e) {
			e.printStackTrace();
			SwtBootstrap.disposeDisplay();
			System.exit(-1);
			return;
		}

		Action.init(ActionScope.GLOBAL);

		NamedLogger systemLog = getSystemLog();
		VersionBanner.print("NortaNia version " + AppInfo.getInstance().getVersion(), systemLog, BannerStyle.DEFAULT);
		// Bytes are converted to whole mebibytes, e.g. 536870912 gives "Max memory: 512m".
		systemLog.info("Max memory: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "m");
		systemLog.info("Max processors: " + Runtime.getRuntime().availableProcessors());
		JvmInfo.log();

		finishLogSetup();
	}

	/**
	 * Checks the stored licence; when registration is needed, it runs LicenseDialog. If the dialog
	 * returns false or a second check still needs registration, the display is disposed and the
	 * process exits with 1. Otherwise it applies the licence state and returns a new
	 * DefaultLicenseCheck.
	 */
	private LicenseCheck prepareCaches(com.miratra.sc.application.ApplicationContext appContext, LicenseManager accelerators,
		final DialogFactory dialogFactory, final Settings settings, final Caches caches) {

		final LicenseInfo licenseInfo = settings.getPreferences().getLicenseInfo();
		final AppInfo systemApp = AppInfo.getInstance();

		LicenseState licenseContext = accelerators.check(licenseInfo, true);
		final DefaultLicenseCheck serializerAccess = new DefaultLicenseCheck(accelerators);

		if (licenseContext.needsRegistration()) {
			if (!new LicenseDialog(this, accelerators, licenseInfo, licenseContext, appContext, settings, dialogFactory).run() || accelerators.check(
				licenseInfo, true).needsRegistration()) {
				SwtBootstrap.disposeDisplay();
				System.exit(1);
			}
		}

		applySettings(systemApp, licenseContext, serializerAccess, caches);

		return serializerAccess;
	}

	private void applySettings(LicenseHolder appInfo, LicenseInfo licenseInfo, LicenseCheck fileSystemAccess, Caches caches) {
		applyLicense(appInfo, licenseInfo);
		initLicenseCheck(appInfo, fileSystemAccess, caches);
	}

	/**
	 * The licence store gets the settings directory first. Migration runs only when the directory
	 * did not exist, was created, and the context asks for it. If mkdirs fails, the process exits
	 * with -1 before the properties are loaded.
	 */
	private void initSettings(com.miratra.sc.application.ApplicationContext appContext, PropertiesFile propertiesFile, LicenseStore fileSystemAccess) {
		File settingsDir = appContext.getSettingsDir();
		fileSystemAccess.setSettingsDir(settingsDir);

		if (!settingsDir.isDirectory()) {
			if (!settingsDir.mkdirs()) {
				System.err.println("Could not find or create directory \"" + settingsDir.getAbsolutePath() + "\"!");
				System.exit(-1);
			}

			if (appContext.shouldMigrate()) {
				migrateSettings(appContext, settingsDir, fileSystemAccess);
			}
		}

		propertiesFile.load();
		startupProperties = propertiesFile.getProperties();
	}

	/**
	 * Tries source directories newest first; || stops at the first one that exists. For example,
	 * on Windows with 3.5 missing and 3.4 present, only 3.4 is copied. The two migrateFile calls
	 * run first either way.
	 */
	private boolean migrateSettings(com.miratra.sc.application.ApplicationContext appContext, File settingsDir, LicenseStore fileSystemAccess) {
		migrateFile("accelerators.xml", appContext);
		migrateFile("settings.xml", appContext);
		final String userHomeDir = Environment.USER_HOME;

		if (FeatureFlags.isWindows()) {
			return migrateSettingsDirectory(new File(configDir, "3.5"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.4"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.3"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.2"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.1"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3"), settingsDir, fileSystemAccess);
		} else if (FeatureFlags.isMac()) {
			return migrateSettingsDirectory(new File(configDir, "3.5"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.4"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.3"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.2"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(configDir, "3.1"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3"), settingsDir, fileSystemAccess);
		} else {
			return migrateSettingsDirectory(new File(configDir, ".nortania/3.5"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3.5"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3.4"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3.3"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3.2"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3.1"), settingsDir, fileSystemAccess)
				|| migrateSettingsDirectory(new File(userHomeDir, ".nortania/3"), settingsDir, fileSystemAccess);
		}
	}

	/**
	 * Returns true as soon as the source directory exists, whatever the copies or licence import
	 * do; licence import errors are ignored.
	 */
	private boolean migrateSettingsDirectory(File sourceSettingsDir, File settingsDir, LicenseStore fileSystemAccess) {
		if (!sourceSettingsDir.isDirectory())
			return false;

		copySettingsFile("accelerators.xml", sourceSettingsDir, settingsDir);
		copySettingsFile("history.xml", sourceSettingsDir, settingsDir);
		copySettingsFile("projects.xml", sourceSettingsDir, settingsDir);
		copySettingsFile("settings.xml", sourceSettingsDir, settingsDir);

		try {
			File oldLicenseFile = new File(sourceSettingsDir, "license");
			if (fileSystemAccess.canImport(oldLicenseFile)) {
				fileSystemAccess.importLicense(oldLicenseFile);
			}
		} catch (IOException | LicenseException ignored) {
		}
		return true;
	}

	private static NamedLogger getSystemLog() {
		return LoggerFactory.getLogger("nortania.system");
	}

	/**
	 * A blocked start shows a warning, disposes the display and exits with code 2.
	 */
	private static void exitOnFailedCheck() {
		if (AppInfo.getInstance().isStartBlocked()) {
			ApplicationImages.showWarning(StartupBlockedTexts.getTitle(), StartupBlockedTexts.getMessage(), StartupBlockedTexts.getDetails(), true, SwtBootstrap.getAppState().getDialogOptions());
			SwtBootstrap.disposeDisplay();
			System.exit(2);
		}
	}

	/**
	 * Returns false when the updater takes over with tryUpdate; otherwise it starts statistics
	 * with the upgrade outcome and returns true.
	 */
	private boolean startSession(@NotNull Session session, @NotNull Runnable openSessionRunnable,
		@Nullable Boolean upgradeSucceeded, @NotNull DialogOptions parentOptions) {
		final InstallationUpdater upgrader = new InstallationUpdater(session.getProcessEnvironment());

		if (upgrader.tryUpdate(new nortania.UpdateSource(), openSessionRunnable, AppInfo.getInstance(), parentOptions)) {
			return false;
		}

		session.startStatistics(upgradeSucceeded);

		return true;
	}
}
