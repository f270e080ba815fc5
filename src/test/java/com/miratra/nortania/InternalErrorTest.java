/*
 * Tests the internal-error dialog two ways. In this JVM, a real session queues the Copy and Close
 * answers before a task on the main window's queue throws, then pumps events until the clipboard
 * holds the log file's path and no "Internal Error" window is left. Force Exit ends the whole
 * process, so ForceExit runs in a child JVM and its output and exit status are checked from here.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortania.AppSetup;
import nortania.ErrorHandler;

/**
 * Behind the licence check: an unexpected error opens the internal-error dialog, which copies the
 * log file's path and ends the program with Force Exit.
 */
class InternalErrorTest {
	@TempDir
	File home;

	@Test
	void unexpectedErrorInATaskOpensTheInternalErrorDialog() throws Exception {
		final TestSession test = new TestSession(home);
		final LogFileHandler log = new LogFileHandler(null, test.processEnv);
		// The handler is installed on the settings folder of this test's home, so the path that
		// Copy puts on the clipboard lies inside the temp folder.
		AppSetup.installLogHandler(test.appContext.getSettingsDir(), log);
		final Clipboard clipboard = new Clipboard(test.display);
		try {
			// Both answers are queued before the failure, in the order they are given, because the
			// dialog's own event loop holds the thread that raises it.
			TestSession.pressWhenOpen("Internal Error", "Copy");
			TestSession.pressWhenOpen("Internal Error", "Close");
			// The exception is thrown on the window's queue, not on the test thread, so it reaches
			// the error handling of tasks.
			test.session.getMainWindow().getQueue().execute(() -> {
				throw new IllegalStateException("boom");
			});
			assertTrue(TestSession.pump(() -> log.getFile().getAbsolutePath().equals(clipboard.getContents(TextTransfer.getInstance())), 5000));
			assertTrue(TestSession.pump(() -> Arrays.stream(test.display.getShells()).noneMatch(s -> s.getText().equals("Internal Error")), 5000));
		} finally {
			clipboard.dispose();
			// The root logger is shared by the JVM, so the handler is removed to keep later tests
			// from logging into this temp home.
			java.util.logging.Logger.getLogger("").removeHandler(log);
			test.session.getMainWindow().getShell().close();
			// Waits up to 5 seconds for the queued disposal, so the next TestSession creates a
			// fresh display.
			TestSession.pump(test.display::isDisposed, 5000);
		}
	}

	@Test
	void forceExitEndsTheProgramWithOne() throws Exception {
		// The child gets the same classpath and module opening as StartTest.start, with user.home
		// pointed at the temp folder.
		final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"--add-opens", "java.base/sun.nio.fs=ALL-UNNAMED", "-Duser.home=" + home, ForceExit.class.getName(), home.getPath()).redirectErrorStream(true).start();
		// readAllBytes returns only at end of stream, when the child has closed its output, so the
		// whole output is read before waitFor.
		final String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertTrue(output.contains("dialog opens"), output);
		assertEquals(1, process.exitValue());
	}

	static final class ForceExit {
		public static void main(String[] args) throws Exception {
			final TestSession test = new TestSession(new File(args[0]));
			AppSetup.installLogHandler(test.appContext.getSettingsDir(), new LogFileHandler(null, test.processEnv));
			// printed once the dialog shows, before its Force Exit is pressed
			TestSession.answer("Internal Error", "Force Exit", shell -> System.out.println("dialog opens"));
			ErrorHandler.handle(new IllegalStateException("boom"));
			// Reached only if handle returns; status 3 then makes the assertion on 1 fail.
			System.exit(3);
		}
	}
}
