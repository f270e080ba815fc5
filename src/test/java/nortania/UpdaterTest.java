/*
 * Drives the updater end to end against a local HTTP server started on a folder the test fills
 * with builds. serve writes a jar, a start script and a control file for each build. start points
 * user.home at the temp folder and the updateServerUrl property at the server, so caches and
 * installations land below home. The tests check an update offer through its windows, install with
 * upgrade on a worker thread, and read the outcome with cleanUp as the next start does; one test
 * repeats the install inside a child JVM through main. end stops the server, resets the installing
 * flag and closes any notice left open.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.TestSession;
import com.sun.net.httpserver.HttpServer;

import standin.UpdateServer;

/**
 * The updater against the stand-in update server, serving builds the test makes: check, download,
 * install with the Linux launcher into an installation folder of the test, and the next start.
 */
class UpdaterTest {
	/**
	 * Fresh for each test; it becomes user.home of this JVM and, through -Duser.home, of the child
	 * JVM.
	 */
	@TempDir
	File home;
	/**
	 * The folder the server serves; serve writes the builds into it.
	 */
	private File served;
	private HttpServer server;

	@BeforeEach
	void start() throws Exception {
		TestSession.display();
		// Texts are set once per JVM, so a later test finds the app name set and skips the call.
		if (UiStrings.getAppName() == null) {
			UiStrings.initTexts("NortaNia", "NortaNia", "product@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
		// Set before any download so the update cache lands below home, as the .local/share path
		// checked in the first test shows.
		System.setProperty("user.home", home.getAbsolutePath());
		served = new File(home, "served");
		served.mkdirs();
		server = UpdateServer.start(served);
		// The port is whatever the server was given, read back from its address.
		System.setProperty("updateServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterEach
	void end() {
		server.stop(0);
		System.clearProperty("updateServerUrl");
		// an install run to its end leaves it set, as for the new build's start
		InstanceManager.setInstallingUpdate(false);
		// Each press looks again for a × control, since closing a notice changes the shells; the
		// loop stops when shown finds none.
		for (Control close; (close = shown("\u00D7")) != null; ) {
			close.notifyListeners(SWT.Selection, new Event());
		}
	}

	@Test
	void checkOffersNewerBuildAndItsDownloadShowsTheReadyNotice() throws Exception {
		// Build 3601 gives version 3.6.1 in its control file, one above the 3600 that
		// buildNotNewerGivesNoUpdate finds not newer.
		serve(3601);
		UpdateCheckAction.run(new DefaultProcessEnvironment(), new DialogOptions(null));
		// pump runs the event loop until the condition holds or 5000 ms pass, so the check's
		// window can appear.
		assertTrue(TestSession.pump(() -> shown("Download Now") != null, 5000));
		click("Download Now");
		// run from classes, the program cannot install itself: the ready notice offers to exit
		assertTrue(TestSession.pump(() -> shown("Exit NortaNia") != null, 5000));
		// The download leaves the control file in the cache, in a folder named after version 3.6
		// and a file named after the build.
		assertTrue(new File(home, ".local/share/NortaNia/updates/3.6/3601.control").isFile());
	}

	@Test
	void installRunsTheLinuxLauncherAndTheNextStartReadsTheOutcome() throws Exception {
		serve(3601);
		// Fills the cache as the download in the first test does, without any window.
		new UpdateSource().download("3601.control", "3.6");
		final File install = installation(home);
		// The downloaded start script, in the folder that resolveSourceDir gives for the app name.
		final File start = new File(UpdateFiles.resolveSourceDir(UiStrings.getAppName(), ""), "nortania-3601.sh");
		final File log = new File(home, "updater-log.txt");

		// the updater fails on a missing content file: sy-failed stays
		start.renameTo(new File(home, "sh"));
		// With the script moved away, the entry nortania-3601.sh cannot be installed and the
		// install throws. The next start then reads FALSE, and the log names the missing file.
		assertThrows(UpdateException.class, () -> upgrade(install));
		assertEquals(Boolean.FALSE, cleanUp(log));
		assertTrue(Files.readString(log.toPath()).contains("nortania-3601.sh"));

		// With the script back, the same cached build installs in full.
		new File(home, "sh").renameTo(start);
		upgrade(install);
		// Success shows in three places: the installation info says 3601, lib/nortania.jar holds
		// the served jar's bytes, and the script ran from bin/nortania.sh, touching started one
		// folder up, in install.
		assertEquals(3601, UpdateFiles.readInstallationInfo(install).getBuild());
		assertArrayEquals(Files.readAllBytes(new File(served, "nortania-3601.jar").toPath()), Files.readAllBytes(new File(install, "lib/nortania.jar").toPath()));
		assertTrue(new File(install, "started").isFile());
		assertEquals(Boolean.TRUE, cleanUp(log));
		assertTrue(Files.readString(log.toPath()).contains("Done"));
	}

	@Test
	void anInstanceThatInstalledAnUpdateGrantsALaterExitRequestWithItsWindowOpen() throws Exception {
		serve(3601);
		final File out = new File(home, "out.txt");
		// A second JVM runs main with this class path, home and server URL, opening sun.nio.fs to
		// the unnamed module. Its output and errors go to out.txt, which becomes the failure
		// message when the exit code is not 0.
		final Process instance = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/sun.nio.fs=ALL-UNNAMED",
			"-Duser.home=" + home, "-DupdateServerUrl=" + System.getProperty("updateServerUrl"), "-cp", System.getProperty("java.class.path"),
			UpdaterTest.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
		// A child that has not ended within 60 seconds fails the test here.
		assertTrue(instance.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, instance.exitValue(), Files.readString(out.toPath()));
	}

	/**
	 * Child JVM: an instance behind the licence check with its window open installs build 3601; once
	 * the install returned, an exit request reaches its command server. Exits with 0 when it agreed.
	 */
	public static void main(String[] args) throws Exception {
		final TestSession test = new TestSession(new File(System.getProperty("user.home")));
		// Started before the install so that the later exit request finds the command server
		// listening.
		InstanceManager.startCommandServer(test.appContext, test.processEnv);
		test.session.getMainWindow().open();
		new UpdateSource().download("3601.control", "3.6");
		final File install = installation(test.home);
		// The install and the exit request run on a worker thread because the main thread runs the
		// event loop. Exit code 3 marks a failed install and 2 a refused exit request.
		new Thread(() -> {
			try {
				upgrade(install);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(3);
			}
			if (!InstanceManager.exitRunningInstance(test.appContext)) {
				System.exit(2);
			}
		}).start();
		SwtBootstrap.runEventLoop();
	}

	@Test
	void theMacLauncherCopiesTheIconTheCacheHoldsUnderItsFileName() throws Exception {
		Files.writeString(new File(served, "icon-3601.icns").toPath(), "icon");
		final AppBundle bundle = AppBundle.read(new ByteArrayInputStream("build=3601\nentry=icon-3601.icns Contents/Resources/icon.icns\n".getBytes()));
		// copyIcon writes to home the cached icon-3601.icns under updaterPrefix followed by the
		// entry's file name icon.icns.
		new MacPlatformLauncher().copyIcon(bundle, home, served);
		assertEquals("icon", Files.readString(new File(home, InstallationUpdater.updaterPrefix + "icon.icns").toPath()));
	}

	@Test
	void buildNotNewerGivesNoUpdate() throws Exception {
		serve(3600);
		UpdateCheckAction.run(new DefaultProcessEnvironment(), new DialogOptions(null));
		assertTrue(TestSession.pump(() -> shown("No update available.") != null, 5000));

		// at start, with the running build in the update cache: no upgrade prompt
		new UpdateSource().download("3600.control", "3.6");
		// Runnable::run makes any task handed to the InstallationUpdater run at once on the
		// calling thread, here the FutureTask's own thread.
		final FutureTask<Boolean> tryUpdate = new FutureTask<>(() -> new InstallationUpdater(Runnable::run).tryUpdate(new UpdateSource(), () -> { },
			AppInfo.getInstance(), new DialogOptions(null)));
		new Thread(tryUpdate).start();
		final boolean[] asked = { false };
		// Closes an upgrade prompt if one appears, noting it in asked, so a prompt cannot keep
		// tryUpdate waiting.
		watch(asked, tryUpdate);
		assertTrue(TestSession.pump(tryUpdate::isDone, 5000));
		assertFalse(asked[0]);
		// false: no update was started.
		assertFalse(tryUpdate.get());
	}

	/** A build: a jar whose class path is the program under test (so the updater runs from it), and a start program noting its start. */
	private void serve(int build) throws Exception {
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The jar holds no classes, only a manifest whose Class-Path names the code source of the
		// updater classes and the folder one above build.properties, so running the jar runs the
		// program under test.
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, NortaNiaUpdater.class.getProtectionDomain().getCodeSource().getLocation() + " "
			+ new URL(AppInfo.class.getResource("/nortania/build.properties"), ".."));
		// Closing the stream at once writes a jar with just the manifest.
		new JarOutputStream(new FileOutputStream(new File(served, "nortania-" + build + ".jar")), manifest).close();
		Files.writeString(new File(served, "nortania-" + build + ".sh").toPath(), "#!/bin/sh\ntouch \"$(dirname \"$0\")/../started\"\n");
		// For 3601 the control file reads version=3.6.1 and build=3601, names bin/nortania.sh for
		// both arch keys, and maps nortania-3601.jar to lib/nortania.jar and nortania-3601.sh to
		// bin/nortania.sh.
		Files.writeString(new File(served, build + ".control").toPath(), "version=3.6." + (build - 3600) + "\nbuild=" + build
			+ "\nprimaryArch=bin/nortania.sh\nsecondaryArch=bin/nortania.sh\nentry=nortania-" + build + ".jar lib/nortania.jar\nentry=nortania-" + build
			+ ".sh bin/nortania.sh\n");
	}

	/** An installation of build 3600 below home. */
	private static File installation(File home) throws Exception {
		final File install = new File(home, "install");
		new File(install, "lib").mkdirs();
		// build=3600 and a jar reading "old", so a finished install shows as a changed build and
		// changed jar bytes.
		Files.writeString(new File(install, "build.properties").toPath(), "build=3600\n");
		Files.writeString(new File(install, "lib/nortania.jar").toPath(), "old");
		return install;
	}

	private static void upgrade(File install) throws Exception {
		// An array, since the lambda can only write into an effectively final local.
		final Exception[] failure = new Exception[1];
		final Thread thread = new Thread(() -> {
			try {
				// The progress reporter ignores every call; only the outcome matters here.
				new InstallationUpdater(new DefaultProcessEnvironment()).upgradeWithProgress(install, 3601, "3.6", new ProgressReporter() {
					public void setText(String text) {
					}

					public void setProgress(int done, int total) {
					}
				});
			} catch (UpdateException e) {
				failure[0] = e;
			}
		});
		thread.start();
		// Waits at most 30 s; a run still going by then returns here with no failure.
		thread.join(30000);
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** What the next start does: cleanUpUpdaterFiles as NortaNiaApp calls it. */
	private static Boolean cleanUp(File log) {
		return InstallationUpdater.cleanUpUpdaterFiles(log, InstallationUpdater.getUpdaterDir(UpdaterPaths.get(UiStrings.getAppName(), UiStrings.getVendorName())));
	}

	/** Notes and closes an upgrade prompt, even one waiting for an answer. */
	private static void watch(boolean[] asked, FutureTask<?> task) {
		// timerExec runs the check once, after 100 ms, on the UI thread; watch schedules itself
		// again until the task is done. It only fires while the test pumps events.
		TestSession.display().timerExec(100, () -> {
			for (Shell shell : TestSession.display().getShells()) {
				if (shell.getText().startsWith("Upgrade")) {
					asked[0] = true;
					shell.dispose();
				}
			}
			if (!task.isDone()) {
				watch(asked, task);
			}
		});
	}

	private static void click(String label) {
		final Link link = (Link) shown(label);
		// The link text holds an anchor around the label; its href goes into the event's text, as
		// a click by a user would send it.
		final Matcher href = Pattern.compile("<a href=\"([^\"]*)\">" + label + "</a>").matcher(link.getText());
		assertTrue(href.find());
		final Event event = new Event();
		event.text = href.group(1);
		link.notifyListeners(SWT.Selection, event);
	}

	/** The label or link of a window on the screen that shows text. */
	private static Control shown(String text) {
		for (Shell shell : TestSession.display().getShells()) {
			// Invisible shells are skipped, so a hidden window never matches.
			for (Control control : shell.isVisible() ? TestSession.controls(shell) : List.<Control>of()) {
				// A link matches when the text sits between > and <, as inside an anchor; a label
				// must equal the text.
				if (control instanceof Link ? ((Link) control).getText().contains(">" + text + "<")
					: control instanceof Label && ((Label) control).getText().equals(text)) {
					return control;
				}
			}
		}
		return null;
	}
}
