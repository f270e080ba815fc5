// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: the base of an application's start (command line, logging, display,
// settings migration, themes, licence and cache set-up).
package com.miratra.sc.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.LogManager;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.Caches;
import nortania.LicenseCheck;
import nortania.LicenseHolder;
import nortania.LicenseInfo;
import nortania.NamedLogger;
import nortania.LoggerFactory;
import nortania.ProcessEnvironment;
import nortania.SwtBootstrap;

/**
 * {@link #start()} builds the command line parser, lets {@link #configureParser} add the options,
 * parses the arguments and hands them to {@link #run}. The protected methods are the steps an
 * application's run combines.
 */
public abstract class AbstractApplication {
	private static final long DEADLOCK_CHECK_MILLIS = 10_000;

	private final String name;
	private final String[] arguments;
	private OptionParser parser;
	private OptionSpec<Void> helpOption;

	protected AbstractApplication(@NotNull String name, @NotNull String[] arguments) {
		this.name = name;
		this.arguments = arguments.clone();
		ApplicationContext.setApplicationName(name);
	}

	/**
	 * Parses the command line and runs the application. Unknown options print the option list to
	 * stderr and exit with 1.
	 */
	public final void start() {
		parser = new OptionParser();
		configureParser(parser);

		final OptionSet set;
		try {
			set = parser.parse(arguments);
		}
		catch (OptionException e) {
			System.err.println(e.getMessage());
			printOptionsHelp(System.err);
			System.exit(1);
			return;
		}
		run(set);
	}

	/**
	 * Registers -h and --help; subclasses add their own options after calling this.
	 */
	protected void configureParser(@NotNull OptionParser parser) {
		helpOption = parser.acceptsAll(Arrays.asList("h", "help"), "show this help").forHelp();
	}

	protected abstract void run(@NotNull OptionSet set);

	protected boolean isHelpRequested(@NotNull OptionSet set) {
		return helpOption != null && set.has(helpOption);
	}

	/**
	 * Prints the list of options to stdout.
	 */
	protected void printOptionsHelp() {
		printOptionsHelp(System.out);
	}

	private void printOptionsHelp(@NotNull PrintStream out) {
		try {
			parser.printHelpOn(out);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Exits with -1 when the running Java is older than the given version ("1.8" or "17").
	 */
	protected void checkJavaVersion(@NotNull String minimumVersion) {
		final int required = getFeatureVersion(minimumVersion);
		final int running = getFeatureVersion(System.getProperty("java.specification.version", "0"));
		if (running < required) {
			System.err.println("Java " + minimumVersion + " or newer is required, but this is Java " + System.getProperty("java.version") + ".");
			System.exit(-1);
		}
	}

	static int getFeatureVersion(@NotNull String version) {
		final String[] parts = version.split("[._-]");
		try {
			final int first = Integer.parseInt(parts[0]);
			return first == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : first;
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	protected void logEnvironment(@NotNull ApplicationContext context, @NotNull NamedLogger logger) {
		logger.info("Settings directory: " + context.getSettingsDir().getAbsolutePath());
		logger.info("Data directory: " + context.getDataDir().getAbsolutePath());
		logger.info("Working directory: " + new File("").getAbsolutePath());
		logger.info("Java: " + System.getProperty("java.version") + ", OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
	}

	/**
	 * Creates the one display; with handle logging, the count of SWT handles is logged to the
	 * given logger periodically.
	 */
	@NotNull
	protected Display createDisplay(@NotNull ApplicationContext context, @NotNull String handleLoggerName, boolean logHandles) {
		return SwtBootstrap.createDisplay(name, logHandles ? handleLoggerName : null);
	}

	/**
	 * Hands the library the application's background executor, once at start.
	 */
	protected void initProcessEnvironment(@NotNull ProcessEnvironment processEnvironment) {
	}

	/**
	 * Checks for deadlocked threads every few seconds while the display lives and logs each
	 * deadlock once.
	 */
	protected void startDeadlockDetection(@NotNull Display display, @NotNull NamedLogger logger) {
		final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		final Thread thread = new Thread(() -> {
			long[] reported = null;
			while (!display.isDisposed()) {
				final long[] deadlocked = threads.findDeadlockedThreads();
				if (deadlocked != null && !Arrays.equals(deadlocked, reported)) {
					final StringBuilder report = new StringBuilder("Deadlock detected:");
					for (ThreadInfo info : threads.getThreadInfo(deadlocked, true, true)) {
						report.append('\n').append(info);
					}
					logger.error(report.toString());
				}
				reported = deadlocked;
				try {
					Thread.sleep(DEADLOCK_CHECK_MILLIS);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}, "deadlock-detection");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Configures java.util.logging from the bundled resource; a file of the given name in the
	 * settings directory, if there is one, overrides single entries.
	 */
	protected void loadLogConfiguration(@NotNull ApplicationContext context, @NotNull String resource, @Nullable String userFileName) throws IOException {
		final Properties properties = new Properties();
		try (InputStream stream = getClass().getResourceAsStream(resource)) {
			if (stream == null) {
				throw new IOException("Log configuration " + resource + " not found");
			}
			properties.load(stream);
		}
		if (userFileName != null) {
			final File userFile = new File(context.getSettingsDir(), userFileName);
			if (userFile.isFile()) {
				try (InputStream stream = Files.newInputStream(userFile.toPath())) {
					properties.load(stream);
				}
			}
		}

		final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		properties.store(bytes, null);
		LogManager.getLogManager().readConfiguration(new java.io.ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * Sends exceptions no one caught to the log.
	 */
	protected void finishLogSetup() {
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
			LoggerFactory.getRootLogger().error("Uncaught exception in thread " + thread.getName(), throwable));
		LoggerFactory.getLogger("nortania.system").info("Log set up");
	}

	/**
	 * The theme resource for the theme mode: in "auto" mode the dark default theme when the
	 * system uses a dark theme, else the light one; in "dark" mode the dark theme. The result is
	 * the name of one of the three.
	 */
	@NotNull
	protected String resolveThemeFile(@NotNull Display display, @Nullable String themeMode, @NotNull String lightTheme,
		@NotNull String darkTheme, @NotNull String darkDefaultTheme) {
		final String themeName;
		if ("auto".equals(themeMode)) {
			themeName = Display.isSystemDarkTheme() ? darkDefaultTheme : lightTheme;
		}
		else if ("dark".equals(themeMode)) {
			themeName = darkTheme;
		}
		else {
			themeName = lightTheme;
		}
		return themeName;
	}

	/**
	 * Copies the bundled theme resource (looked up below /NAME/ first, then by its name) to the
	 * file and tells so on stdout; a failure is told on stderr.
	 */
	protected void writeThemeFile(@NotNull String themeName, @NotNull File file) {
		try (InputStream stream = openResource(themeName)) {
			if (stream == null) {
				System.err.println("Theme " + themeName + " not found.");
				return;
			}
			final File parent = file.getAbsoluteFile().getParentFile();
			Files.createDirectories(parent.toPath());
			Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Wrote " + file.getAbsolutePath());
		}
		catch (IOException e) {
			System.err.println("Could not write " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	@Nullable
	private InputStream openResource(@NotNull String resourceName) {
		final InputStream stream = getClass().getResourceAsStream("/" + name + "/" + resourceName);
		return stream != null ? stream : getClass().getResourceAsStream("/" + resourceName);
	}

	/**
	 * Moves a file that an older, unversioned layout kept in the parent of the settings directory
	 * into the settings directory, unless the settings directory already has it.
	 */
	protected void migrateFile(@NotNull String fileName, @NotNull ApplicationContext context) {
		final File settingsDir = context.getSettingsDir();
		final File parent = settingsDir.getAbsoluteFile().getParentFile();
		if (parent != null) {
			copySettingsFile(fileName, parent, settingsDir);
		}
	}

	/**
	 * Copies one settings file from an older settings directory; an existing file is kept.
	 */
	protected void copySettingsFile(@NotNull String fileName, @NotNull File sourceDir, @NotNull File targetDir) {
		final File source = new File(sourceDir, fileName);
		final File target = new File(targetDir, fileName);
		if (!source.isFile() || target.exists()) {
			return;
		}
		try {
			Files.createDirectories(targetDir.toPath());
			Files.copy(source.toPath(), target.toPath());
		}
		catch (IOException e) {
			System.err.println("Could not copy " + source.getAbsolutePath() + " to " + target.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/**
	 * Registers a cache for each name in the set.
	 */
	protected void initCaches(@NotNull Caches caches, @NotNull TreeSet cacheNames) {
		for (Object cacheName : cacheNames) {
			caches.register(String.valueOf(cacheName));
		}
	}

	protected void applyLicense(@NotNull LicenseHolder holder, @Nullable LicenseInfo licenseInfo) {
		holder.setLicenseInfo(licenseInfo);
	}

	/**
	 * Logs the state of the running program's licence check.
	 */
	protected void initLicenseCheck(@NotNull LicenseHolder holder, @NotNull LicenseCheck licenseCheck, @NotNull Caches caches) {
		LoggerFactory.getLogger("license").info(holder.getProductName() + " " + holder.getMajorVersion() + (licenseCheck.isLicensed() ? ": registered" : ": not registered"));
	}
}
