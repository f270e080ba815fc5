/*
 * Each test starts a session in a temporary home and plants files with a fixed modification time.
 * It then opens compare, merge or welcome windows from the command line, a second start or the
 * file manager. The results are read back from the windows: marked lines of the StyledText panes,
 * status labels, and the directory compare table as a map from path to state. Windows are found by
 * title through the statically imported TestSession helpers. The display is disposed after each
 * test.
 */
package com.miratra.nortania;

import static com.miratra.nortania.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortania.Clipboard;
import nortania.CommandServer;
import nortania.CompareCommands;
import nortania.FileManagerWindow;
import nortania.InstanceManager;
import nortania.SwtBootstrap;
import nortania.ToolMenuController;

/**
 * Behind the licence check: the command line's paths, a second start and the file manager open the
 * file compare, directory compare, merge and welcome windows on files the test planted.
 */
class CompareTest {
	@TempDir
	File home;

	@AfterEach
	void closeAll() {
		// A fresh display per test keeps windows from one test out of the next.
		SwtBootstrap.disposeDisplay();
	}

	@Test
	void twoFilesOrFolderAndFileOpenTheFileCompareAndTheLastWindowEndsTheProgram() throws Exception {
		final TestSession test = new TestSession(home);
		final Path left = write("left/a.txt", "one\ntwo\nthree\nfour\n");
		write("right/a.txt", "one\nTWO\nthree\nfour\nfive\n");
		// A folder and a file are given: the left folder and right/a.txt. The test expects this to
		// open the file compare.
		test.session.open(options(left.getParent().toString(), home + "/right/a.txt"));
		final Shell shell = shown("File Compare");
		final List<StyledText> texts = controls(shell, StyledText.class);
		// Left has one, two, three, four and right has one, TWO, three, four, five. Index 1
		// differs on both sides, and index 4 exists only on the right: two differences.
		assertEquals(List.of(1), marked(texts.get(0)));
		assertEquals(List.of(1, 4), marked(texts.get(1)));
		assertEquals("Difference 1 of 2", status(shell));
		press(shell, "Next Difference");
		assertEquals("Difference 2 of 2", status(shell));
		shell.close();
		// Closing the compare, the last window, also disposes the main window's shell.
		assertTrue(pump(() -> test.session.getMainWindow().getShell().isDisposed(), 5000));
	}

	@Test
	void twoFoldersOpenTheDirectoryCompareAndAPairItsFileCompare() throws Exception {
		final TestSession test = new TestSession(home);
		write("l/same.txt", "same");
		write("r/same.txt", "same");
		write("l/diff.txt", "x");
		write("r/diff.txt", "xy");
		// Only the left folder has .hidden, and l/sub is an empty folder, so the right's
		// sub/inner.txt is listed by file as only right.
		write("l/.hidden", "h");
		write("r/sub/inner.txt", "i");
		Files.createDirectories(home.toPath().resolve("l/sub"));
		test.session.open(options(home + "/l", home + "/r"));
		final Table table = controls(shown("Directory Compare"), Table.class).get(0);
		assertEquals(Map.of(".hidden", "only left", "diff.txt", "different", "same.txt", "equal", "sub/inner.txt", "only right"), rows(table));
		table.setSelection(1);
		// The item is passed in the event, standing for a double click on that row.
		table.notifyListeners(SWT.DefaultSelection, event(table.getItem(1)));
		assertEquals(List.of(0), marked(controls(shown("File Compare"), StyledText.class).get(1)));
	}

	@Test
	void threeFilesOpenTheMergeAndSaveWritesTheChoices() throws Exception {
		final TestSession test = new TestSession(home);
		write("l.txt", "1\n2\n3\n4\n5\n");
		write("r.txt", "1\nTWO\n3\n4\nFIVE\n");
		test.session.open(options(home + "/l.txt", home + "/r.txt", home + "/m.txt"));
		final Shell shell = shown("File Merge");
		press(shell, "Take Right");
		press(shell, "Next Difference");
		press(shell, "Take Left");
		press(shell, "Save");
		assertEquals("1\nTWO\n3\n4\n5\n", Files.readString(home.toPath().resolve("m.txt")));
	}

	@Test
	void onePathOpensTheWelcomeWithTheClipboardPathAndItsCompare() throws Exception {
		final TestSession test = new TestSession(home);
		final Path first = write("first.txt", "a\n");
		final Path second = write("second.txt", "b\n");
		// second is an absolute path to an existing file, which the welcome dialog accepts from
		// the clipboard as its second path.
		Clipboard.copyText(second.toString(), test.display);
		// Set up before open so the welcome dialog's Compare button is pressed once it appears.
		pressWhenOpen("Welcome", "Compare");
		test.session.open(options(first.toString()));
		final List<String> labels = new ArrayList<>();
		controls(shown("File Compare"), Label.class).forEach(label -> labels.add(label.getText()));
		assertTrue(labels.containsAll(List.of(first.toString(), second.toString())), labels.toString());
	}

	@Test
	void aSecondStartHandsItsFilesToTheRunningInstance() throws Exception {
		final TestSession test = new TestSession(home);
		// The running instance listens through this server; registering the compare commands lets
		// it open windows for what a second start sends.
		final CommandServer server = InstanceManager.startCommandServer(test.appContext, test.processEnv);
		CompareCommands.register(server, test.session);
		write("x/a", "1");
		write("y/a", "2");
		try {
			assertTrue(InstanceManager.sendToRunningInstance(options(home + "/x/a", home + "/y/a"), test.appContext));
			shown("File Compare");
		} finally {
			// Stopped even when the assertions fail.
			server.stop();
		}
	}

	@Test
	void theFileManagerComparesFilesFoldersAndTheSelection() throws Exception {
		final TestSession test = new TestSession(home);
		write("l/a.txt", "left");
		write("r/a.txt", "right");
		write("l/b.txt", "b");
		Files.createDirectories(home.toPath().resolve("l/sub"));
		write("r/sub/.h", "h");
		test.session.open(new CommandLineOptions());
		final FileManagerWindow window = test.session.getMainWindow();
		// Hidden files are turned off before the first comparison.
		window.getToolbar().setShowHidden(false);
		window.getLeftPanel().navigateTo(home.toPath().resolve("l"));
		window.getRightPanel().navigateTo(home.toPath().resolve("r"));
		run(window, ToolMenuController.syncSelected);
		// With both panels at l and r, a.txt differs and b.txt is only left. No row is expected
		// for sub here.
		assertEquals(Map.of("a.txt", "different", "b.txt", "only left"), rowsOf("Directory Compare"));

		select(window.getLeftPanel(), "sub");
		select(window.getRightPanel(), "sub");
		// Comparing the selected sub folders lists r/sub/.h as only right.
		run(window, ToolMenuController.compareSelected);
		assertEquals(Map.of("sub/.h", "only right"), rowsOf("Directory Compare"));

		select(window.getLeftPanel(), "a.txt");
		// The next directory compare opens a window titled Directory Compare first; its Compare
		// button is pressed.
		pressWhenOpen("Directory Compare", "Compare");
		run(window, ToolMenuController.compareDirs);
		assertEquals(Map.of("a.txt", "different", "b.txt", "only left", "sub/.h", "only right"), rowsOf("Directory Compare"));
		run(window, ToolMenuController.compareFiles);
		assertEquals(List.of(0), marked(controls(shown("File Compare"), StyledText.class).get(0)));
	}

	@Test
	void eachWindowComparesItsOwnSelectionAndTheLastWindowClosedEndsTheSession() throws Exception {
		final TestSession test = new TestSession(home);
		write("a/x.txt", "a");
		write("b/x.txt", "bb");
		write("l/sub/f", "f");
		write("r/sub/g", "g");
		test.session.open(new CommandLineOptions());
		final FileManagerWindow first = test.session.getMainWindow();
		first.getLeftPanel().navigateTo(home.toPath().resolve("a"));
		first.getRightPanel().navigateTo(home.toPath().resolve("b"));
		final FileManagerWindow second = newWindow(first);
		second.getLeftPanel().navigateTo(home.toPath().resolve("l"));
		second.getRightPanel().navigateTo(home.toPath().resolve("r"));
		select(second.getLeftPanel(), "sub");
		select(second.getRightPanel(), "sub");
		// Activating a shell makes it the window the following menu command acts on.
		second.getShell().notifyListeners(SWT.Activate, new Event());
		run(second, ToolMenuController.compareSelected);
		assertEquals(Map.of("sub/f", "only left", "sub/g", "only right"), rowsOf("Directory Compare"));
		first.getShell().notifyListeners(SWT.Activate, new Event());
		run(first, ToolMenuController.syncSelected);
		assertEquals(Map.of("x.txt", "different"), rowsOf("Directory Compare"));

		run(first, ToolMenuController.close);
		// The second window still compares its own selection after the first is closed.
		run(second, ToolMenuController.compareSelected);
		assertEquals(Map.of("sub/f", "only left", "sub/g", "only right"), rowsOf("Directory Compare"));
		run(second, ToolMenuController.exit);
		// Exit from the last window disposes the display.
		assertTrue(pump(test.display::isDisposed, 5000));
	}

	private Path write(String relative, String content) throws Exception {
		final Path path = home.toPath().resolve(relative);
		Files.createDirectories(path.getParent());
		Files.writeString(path, content);
		// Every planted file gets the same modification time, so equal-content pairs such as
		// same.txt match in time as well.
		Files.setLastModifiedTime(path, FileTime.fromMillis(1_600_000_000_000L));
		return path;
	}

	private static CommandLineOptions options(String... paths) {
		return CommandLineOptions.fromArguments(List.of(paths));
	}

	private static List<Integer> marked(StyledText text) {
		final List<Integer> lines = new ArrayList<>();
		for (int i = 0; i < text.getLineCount(); i++) {
			// A line counts as marked when it has a background colour.
			if (text.getLineBackground(i) != null) {
				lines.add(i);
			}
		}
		return lines;
	}

	private static String status(Shell shell) {
		final List<Label> labels = controls(shell, Label.class);
		// The status text is taken from the window's last label.
		return labels.get(labels.size() - 1).getText();
	}

	private static Event event(TableItem item) {
		final Event event = new Event();
		event.item = item;
		return event;
	}

	/** The rows of the directory compare window, which is closed then. */
	private static Map<String, String> rowsOf(String title) {
		final Shell shell = shown(title);
		final Map<String, String> rows = rows(controls(shell, Table.class).get(0));
		// Disposing the window leaves only later windows with that title for the next call.
		shell.dispose();
		return rows;
	}

	private static Map<String, String> rows(Table table) {
		// Keyed by the first column with the second as value; a repeated path would keep only its
		// last state.
		final Map<String, String> rows = new TreeMap<>();
		for (TableItem item : table.getItems()) {
			rows.put(item.getText(0), item.getText(1));
		}
		return rows;
	}
}
