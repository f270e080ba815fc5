/*
 * Runs the start of the application in child JVMs. start launches StartTest.main with the test's
 * home as user.home and sends the child's output to an out- file there. main answers windows from
 * the press property on a daemon thread while NortaNiaApp.main runs, and prints every text of each
 * window it presses, so tests can search that output through output(). exitCode waits for the
 * child. Tests about a running instance build a TestSession in this JVM and start a command server
 * through serve, the same way the first-instance branch of main does.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.BugReporter;
import com.sun.net.httpserver.HttpServer;

import nortania.BugReportTexts;
import nortania.CommandServer;
import nortania.CompareCommands;
import nortania.InstanceManager;
import nortania.LockFile;
import nortania.LoggerFactory;
import nortania.OpenCommand;
import nortania.PingCommand;
import nortania.StoredFlag;
import nortania.SwtBootstrap;

/**
 * The start up to the licence gate as a user runs it. Each path ends in System.exit, so NortaNiaApp
 * runs in a child JVM through {@link #main}, which answers its dialogs as a user would.
 */
class StartTest {
	/**
	 * Title of the licence window, used in press entries as "title=label".
	 */
	private static final String LICENCE = "NortaNia Licence";

	@TempDir
	File home;

	/**
	 * Child JVM: presses each "title=label" of the property press in turn once such a window shows,
	 * printing its texts first, while NortaNiaApp runs; with the property first, runs a first instance
	 * behind the licence check instead.
	 */
	public static void main(String[] args) throws Exception {
		// With -Dfirst=true the child never calls NortaNiaApp.main: it takes the lock, serves
		// commands and runs the event loop until something ends it.
		if (Boolean.getBoolean("first")) {
			final TestSession test = new TestSession(new File(System.getProperty("user.home")));
			new LockFile(InstanceManager.getLockFile(test.appContext)).tryLock(true);
			serve(test);
			SwtBootstrap.runEventLoop();
			return;
		}
		// Captured so the answer thread can find the display created on this thread through
		// Display.findDisplay.
		final Thread ui = Thread.currentThread();
		final Thread answer = new Thread(() -> {
			final Set<Shell> pressed = new HashSet<>();
			// Entries are handled in order, e.g. "T=Request Licence;T=Exit" presses Request
			// Licence, then Exit. An empty property yields one entry without "=", so the while
			// loop is skipped and the thread ends at once.
			for (final String press : System.getProperty("press").split(";")) {
				final String[] titleLabel = press.split("=", 2);
				// A shell once pressed is skipped, so a second entry with the same title waits for
				// another window of that title.
				while (titleLabel.length == 2 && !press(Display.findDisplay(ui), titleLabel[0], titleLabel[1], pressed)) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		// Daemon, so a thread still waiting does not keep the child alive after the app ends.
		answer.setDaemon(true);
		answer.start();
		NortaNiaApp.main(args);
	}

	private static boolean press(Display display, String title, String label, Set<Shell> pressed) {
		final boolean[] done = {false};
		try {
			// Before the UI thread has made its display, findDisplay gives null, and the
			// NullPointerException from syncExec is caught below like the other not-yet cases.
			display.syncExec(() -> {
				for (final Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText()) && !pressed.contains(shell)) {
						for (final Control control : TestSession.controls(shell)) {
							try {
								// Control has no common getText, so it is called by reflection;
								// controls without one print nothing.
								System.out.println(control.getClass().getMethod("getText").invoke(control));
							} catch (ReflectiveOperationException ignored) {
							}
							// "&" marks a mnemonic, so "E&xit" matches the label "Exit".
							if (control instanceof Button && label.equals(((Button) control).getText().replace("&", ""))) {
								pressed.add(shell);
								done[0] = true;
								// Deferred with asyncExec so that syncExec returns first; the
								// selection handler may open a modal loop that would otherwise
								// hold the answer thread.
								display.asyncExec(() -> control.notifyListeners(SWT.Selection, new Event()));
							}
						}
					}
				}
			});
		} catch (RuntimeException notYetOrNoMore) {
			// no display yet, one still being created, or one disposed
		}
		return done[0];
	}

	/** The command server of a first instance, with the handlers startApp adds. */
	private static CommandServer serve(TestSession test) throws IOException {
		// Adds to the server the open, ping and compare handlers, the ones listed as startApp's.
		final CommandServer server = InstanceManager.startCommandServer(test.appContext, test.processEnv);
		server.addHandler(new OpenCommand(test.session.getMainWindow()));
		server.addHandler(new PingCommand());
		CompareCommands.register(server, test.session);
		return server;
	}

	/** Runs main in a child JVM with the home folder home; its output goes to a file there. */
	static Process start(File home, String press, List<String> jvmArgs, String... args) throws IOException {
		final List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"--add-opens", "java.base/sun.nio.fs=ALL-UNNAMED", "-Duser.home=" + home, "-Dpress=" + press));
		command.addAll(jvmArgs);
		// A caller passing its own -cp replaces this one, which lets
		// blockedStartWarnsAndExitsWith2 put its build folder first.
		if (!jvmArgs.contains("-cp")) {
			command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path")));
		}
		command.add(StartTest.class.getName());
		command.addAll(Arrays.asList(args));
		// nanoTime keeps file names apart when two children share a home, as in
		// firstAndSecondStart.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(home, "out-" + System.nanoTime() + ".txt")).start();
	}

	static int exitCode(Process process) throws InterruptedException {
		// A child still running after 30 seconds is killed, and its exit value then fails the
		// caller's assertion.
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
		}
		return process.exitValue();
	}

	static String output(File home) throws IOException {
		final StringBuilder text = new StringBuilder();
		// Concatenates every out- file, so output from all children started in this home is
		// searched together.
		for (final File file : home.listFiles((dir, name) -> name.startsWith("out-"))) {
			text.append(Files.readString(file.toPath()));
		}
		return text.toString();
	}

	private File settingsDir() {
		return new File(home, ".nortania/3.6");
	}

	@Test
	void startShowsTheLicenceDialogUntilExit() throws Exception {
		final Path opened = home.toPath().resolve("opened.txt");
		final Path opener = home.toPath().resolve("opener");
		// A shell script that writes its first argument to opened.txt; passed as desktopOpener, it
		// records the address the app asks to open.
		Files.writeString(opener, "#!/bin/sh\necho \"$1\" > " + opened + "\n");
		assertTrue(opener.toFile().setExecutable(true));
		final Process process = start(home, LICENCE + "=Request Licence;" + LICENCE + "=Exit",
			List.of("-DlicenseServerUrl=http://127.0.0.1:9/request", "-DdesktopOpener=" + opener));
		// Status 1 follows pressing Exit in the licence window.
		assertEquals(1, exitCode(process));
		assertTrue(output(home).contains("No licence has been registered."), output(home));
		assertTrue(Files.readString(new File(settingsDir(), "log.txt").toPath()).contains("NortaNia version 3.6.0"));
		// Polls up to 50 times at 100 ms for the opener's file.
		for (int i = 0; i < 50 && !Files.exists(opened); i++) {
			Thread.sleep(100);
		}
		// The trailing newline is the one echo writes.
		assertEquals("http://127.0.0.1:9/request\n", Files.readString(opened));
	}

	@Test
	void writeDefaultThemeFileWritesBothThemes() throws Exception {
		assertEquals(0, exitCode(start(home, "", List.of(), "--write-default-theme-file")));
		for (final String mode : new String[] {"light", "dark"}) {
			// The files written must equal the bundled light and dark theme resources byte for
			// byte.
			try (InputStream bundled = getClass().getResourceAsStream("/nortania/sync-" + mode + "-theme.properties")) {
				assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(settingsDir(), "own-" + mode + ".theme").toPath()));
			}
		}
	}

	@Test
	void migrationCopiesTheNewestOlderSettings() throws Exception {
		// Two older folders, 3.4 and 3.5, each with a settings.xml holding its folder name, show
		// which folder was copied.
		for (final String version : new String[] {"3.4", "3.5"}) {
			final File old = new File(home, ".nortania/" + version);
			old.mkdirs();
			Files.writeString(new File(old, "settings.xml").toPath(), version);
		}
		Files.writeString(home.toPath().resolve(".nortania/3.4/projects.xml"), "3.4");
		Files.writeString(home.toPath().resolve(".nortania/3.5/history.xml"), "3.5");
		Files.writeString(home.toPath().resolve(".nortania/3.5/license"), "licensee=A\nsignature=B\n");
		// --help only gives a start that exits with 0; the checks below show the migration ran
		// during it.
		assertEquals(0, exitCode(start(home, "", List.of(), "--help")));
		assertEquals("3.5", Files.readString(new File(settingsDir(), "settings.xml").toPath()));
		assertEquals("3.5", Files.readString(new File(settingsDir(), "history.xml").toPath()));
		assertTrue(new File(settingsDir(), "license").isFile());
		// projects.xml exists only in 3.4, so its absence shows that nothing is taken from the
		// older folder.
		assertFalse(new File(settingsDir(), "projects.xml").exists());
	}

	@Test
	void blockedStartWarnsAndExitsWith2() throws Exception {
		final Path properties = home.toPath().resolve("build/nortania/build.properties");
		Files.createDirectories(properties.getParent());
		Files.writeString(properties, "version=3.6.0\nmajorVersion=3.6\nbuildDate=2000-01-01\nexpirationDays=30\n");
		final Process process = start(home, "NortaNia=OK",
			List.of("-cp", properties.getParent().getParent() + File.pathSeparator + System.getProperty("java.class.path")));
		assertEquals(2, exitCode(process));
		assertTrue(output(home).contains("This build of NortaNia has expired."), output(home));
	}

	@Test
	void fatalFailureDialogExitsWithMinus1() throws Exception {
		// A temp folder that does not exist makes creating the temp directory fail; the status -1
		// reads back as 255, since exit statuses are taken modulo 256.
		final Process process = start(home, "NortaNia=Exit", List.of("-Djava.io.tmpdir=" + home + "/missing"));
		assertEquals(255, exitCode(process));
		assertTrue(output(home).contains("Failed to create a temp directory."), output(home));
	}

	@Test
	void secondStartWithoutAnsweringInstanceNamesTheLockFile() throws Exception {
		final LockFile lock = new LockFile(new File(settingsDir(), "lock"));
		// This JVM holds the lock, but no command server answers, so the child has no running
		// instance to hand its command line to.
		assertTrue(lock.tryLock(false));
		try {
			assertEquals(255, exitCode(start(home, "NortaNia=OK", List.of())));
		} finally {
			lock.release();
		}
		assertTrue(output(home).contains("is already running") && output(home).contains(lock.getFile().getAbsolutePath()), output(home));
	}

	@Test
	void secondStartHandsItsCommandLineToTheRunningInstance() throws Exception {
		final TestSession test = new TestSession(home);
		final LockFile lock = new LockFile(InstanceManager.getLockFile(test.appContext));
		assertTrue(lock.tryLock(false));
		// Here this JVM plays the running instance, with the lock and a command server; the child
		// is told not to ask it to exit.
		final CommandServer server = serve(test);
		final Shell shell = test.session.getMainWindow().getShell();
		try {
			final Process process = start(home, "", List.of("-DexitRunningInstance=false"));
			// Pumps events instead of only waiting, so this thread can handle the command that
			// shows the main window.
			TestSession.pump(() -> !process.isAlive(), 30000);
			assertEquals(0, exitCode(process));
			assertTrue(shell.isVisible());
		} finally {
			// Hides the window, stops the server and releases the lock, so later tests start
			// without a running instance.
			shell.setVisible(false);
			server.stop();
			lock.release();
		}
	}

	/** A server on 127.0.0.1 that queues "METHOD URI BODY" of each request. */
	private static HttpServer receive(BlockingQueue<String> requests) throws IOException {
		// Port 0 takes any free port, read back through getAddress.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	void bugReportAnswerSendsReportsOfUnexpectedErrors() throws Exception {
		// the stored flag's Java preferences outside the home folder, which goes away after the test
		System.setProperty("java.util.prefs.userRoot", System.getProperty("java.io.tmpdir") + "/nortania-test-prefs");
		final TestSession test = new TestSession(home);
		final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
		final HttpServer server = receive(requests);
		try {
			BugReporter.install("3.6.0", 0, LoggerFactory.getRootLogger(), "http://127.0.0.1:" + server.getAddress().getPort() + "/bugreport",
				test.processEnv, false);
			assertTrue(test.settings.getPreferences().isBugReportConfigPending());
			new StoredFlag(BugReportTexts.getOptionKey(), "", false).set(true);
			// Queued before show, which blocks until the dialog is answered.
			TestSession.pressWhenOpen("NortaNia Bug Reports", "OK");
			new BugReportDialog(null, test.settings).show();
			assertFalse(test.settings.getPreferences().isBugReportConfigPending());
			assertEquals(Boolean.TRUE, test.settings.getPreferences().isSendBugReports());
			LoggerFactory.getLogger("test").error("unexpected", new IllegalStateException("boom"));
			// Waits up to 10 seconds; without a request it is null, and the next line fails with a
			// NullPointerException.
			final String request = requests.poll(10, TimeUnit.SECONDS);
			assertTrue(request.startsWith("POST /bugreport ") && request.contains("IllegalStateException: boom"), request);
		} finally {
			// Turns sending off again, so errors logged by later tests are not posted.
			BugReporter.setSendReports(false);
			server.stop(0);
		}
	}

	@Test
	void upgradeStatisticsTellTheUpdaterOutcome() throws Exception {
		final TestSession test = new TestSession(home);
		final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
		final HttpServer server = receive(requests);
		System.setProperty("statisticsServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/stats");
		try {
			test.session.startStatistics(false);
			test.session.startStatistics(true);
			// The two requests may arrive in either order, so both flags are looked for in the
			// joined text, and the GET prefix is checked on the first.
			final String both = requests.poll(10, TimeUnit.SECONDS) + requests.poll(10, TimeUnit.SECONDS);
			assertTrue(both.contains("upgradefailure=on") && both.contains("upgradefailure=off") && both.startsWith("GET /stats?"), both);
		} finally {
			System.clearProperty("statisticsServerUrl");
			server.stop(0);
		}
	}

	@Test
	void secondStartAsksTheRunningInstanceToExitAndTakesTheLock() throws Exception {
		// The first child runs main's first-instance branch; the expected statuses are 0 for it
		// and 1 for the second start, which exits its licence window.
		assertEquals(List.of(0, 1), firstAndSecondStart("-Dfirst=true"));
	}

	@Test
	void anInstanceWithAWindowOpenStaysWhenAskedToExit() throws Exception {
		final TestSession test = new TestSession(home);
		final CommandServer server = InstanceManager.startCommandServer(test.appContext, test.processEnv);
		test.session.open(new CommandLineOptions());
		// Asked from another thread, since the answer is given by this thread's event loop, which
		// pump runs below.
		final FutureTask<Boolean> exit = new FutureTask<>(() -> InstanceManager.exitRunningInstance(test.appContext));
		new Thread(exit).start();
		try {
			assertTrue(TestSession.pump(exit::isDone, 10000));
			// false means the instance refused to exit, as a window is open.
			assertFalse(exit.get());
		} finally {
			test.session.getMainWindow().getShell().setVisible(false);
			server.stop();
		}
	}

	/** The exit codes of a first instance started with firstArgs and of a second start, which exits its licence dialog. */
	private List<Integer> firstAndSecondStart(String... firstArgs) throws Exception {
		final Process first = start(home, "", List.of(firstArgs));
		final File portFile = new File(settingsDir(), "command-server.port");
		// Waits up to 200 × 50 ms for the first child's command-server port file before the second
		// start is launched.
		for (int i = 0; i < 200 && !portFile.isFile(); i++) {
			Thread.sleep(50);
		}
		final Process second = start(home, LICENCE + "=Exit", List.of());
		return List.of(exitCode(first), exitCode(second));
	}
}
