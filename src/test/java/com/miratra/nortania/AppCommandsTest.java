/*
 * Starts a full session in a temporary home and drives the main window's menus. Each dialog's text
 * is read and its closing button pressed by polling the display's other visible shells. System
 * properties point the desktop opener at a shell script that appends each opened address to a
 * file, and point the help and update servers at a local address. The addresses handed to the
 * desktop can then be checked as lines of that file, and the failed update check as its notice.
 * The properties are cleared afterwards.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * Behind the licence check: the application commands of the file manager; the desktop hand-over is
 * seen through the command it runs, the update check through its notice, closed by its link.
 */
class AppCommandsTest {
	@TempDir
	File home;

	@Test
	void helpMenuCommands() throws Exception {
		final File opened = new File(home, "opened.txt");
		final File opener = new File(home, "opener.sh");
		// The script appends its first argument as one line to opened.txt, so each address handed
		// to the desktop becomes one line of that file.
		Files.writeString(opener.toPath(), "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
		assertTrue(opener.setExecutable(true));
		System.setProperty("desktopOpener", opener.getPath());
		System.setProperty("helpUrl", "http://127.0.0.1:9/help/");
		// The update check is expected to fail at this address, which the later "Could not check
		// for updates." notice relies on.
		System.setProperty("updateServerUrl", "http://127.0.0.1:9/");
		try {
			final TestSession test = new TestSession(home);
			test.session.open(new CommandLineOptions());
			final Shell shell = test.session.getMainWindow().getShell();
			assertTrue(TestSession.pump(shell::isVisible, 5000));
			assertTrue(answer(shell, "About NortaNia", "OK").contains("NortaNia 3.6.0 (build 3600)"));
			assertTrue(answer(shell, "License Agreement", "OK").contains("is licensed, not sold"));
			assertTrue(answer(shell, "Register...", "Exit").contains("No licence has been registered."));

			menu(shell.getMenuBar(), "Contact Support...");
			menu(shell.getMenuBar(), "Help");
			menu(shell.getMenuBar(), "Open Browser");
			// The help address is the helpUrl property with index.html appended.
			final Set<String> expected = Set.of("mailto:product@vendor.example", "http://127.0.0.1:9/help/index.html", "https://www.vendor.example/nortania");
			// Polled because the opener runs as a separate process; the supplier prints the lines
			// actually seen when the check fails.
			assertTrue(TestSession.pump(() -> expected.equals(lines(opened)), 5000), lines(opened)::toString);

			menu(shell.getMenuBar(), "Check for Latest Build...");
			// Polled until the notice appears; pressing the control labelled × closes it.
			assertTrue(TestSession.pump(() -> answer(shell, null, "\u00D7").contains("Could not check for updates."), 5000));
			// No control is labelled "none", so this only reads; an empty result means no other
			// window shows any text, that is, the notice is gone.
			assertTrue(TestSession.pump(() -> answer(shell, null, "none").isEmpty(), 5000));
			shell.close();
			assertTrue(TestSession.pump(test.display::isDisposed, 5000));
		} finally {
			// Cleared even on failure, so later tests see the default addresses.
			List.of("desktopOpener", "helpUrl", "updateServerUrl").forEach(System::clearProperty);
		}
	}

	private static Set<String> lines(File file) {
		try {
			return new HashSet<>(Files.readAllLines(file.toPath()));
		} catch (java.io.IOException notYet) {
			return Set.of();
		}
	}

	/** Chooses the menu item (if any); then, in the other window shown, presses button; returns that window's texts. */
	private static String answer(Shell window, String item, String button) {
		final StringBuilder seen = new StringBuilder();
		final Runnable poll = new Runnable() {
			@Override
			public void run() {
				for (final Shell other : window.getDisplay().getShells()) {
					// Only visible shells other than the main window are read, so the main
					// window's own labels never count.
					for (final Control control : other != window && other.isVisible() ? TestSession.controls(other) : List.<Control>of()) {
						seen.append(control instanceof Label ? ((Label) control).getText() : control instanceof Text ? ((Text) control).getText() : "");
						final String label = control instanceof Button ? ((Button) control).getText() : control instanceof Link ? ((Link) control).getText() : "";
						// Mnemonic ampersands and link tags are stripped, so "&OK" or "<a>×</a>"
						// match "OK" or "×". The press is deferred with asyncExec so it happens
						// after the current scan.
						if (label.replaceAll("&|<a>|</a>", "").equals(button)) {
							control.getDisplay().asyncExec(() -> control.notifyListeners(SWT.Selection, new Event()));
						}
					}
				}
				// With a menu item, polling repeats every 100 ms until some text is seen. Without
				// one, it runs once and the caller repeats it.
				if (seen.length() == 0 && item != null) {
					window.getDisplay().timerExec(100, this);
				}
			}
		};
		if (item != null) {
			window.getDisplay().timerExec(100, poll);
			menu(window.getMenuBar(), item);
		} else {
			poll.run();
		}
		// Read after menu returns, so the callers' checks rely on the item's window having run the
		// timer while it was open.
		return seen.toString();
	}

	private static void menu(Menu menu, String label) {
		for (final MenuItem item : menu.getItems()) {
			if (item.getMenu() != null) {
				menu(item.getMenu(), label);
			} else if (item.getText().split("\t")[0].replace("&", "").equals(label)) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
