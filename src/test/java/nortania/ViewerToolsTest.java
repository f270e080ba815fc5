/*
 * Tests the tools and the viewer of the main window on files made in a temp home. open writes
 * a.txt, c.log and a shell script that records its working folder and arguments. Before the
 * session starts, it stores an Editor tool in the settings; it then opens the window with the left
 * panel on the files folder. Each test triggers a tool from a menu or an action and reads the
 * script's record through output, which waits for the file and deletes it so the next run is read
 * afresh. close disposes every shell and pumps until the display is disposed.
 */
package nortania;

import static com.miratra.nortania.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.nortania.Settings;
import com.miratra.nortania.TestSession;
import com.miratra.sc.application.ApplicationContext;

/**
 * Behind the licence check: the viewer on files the test made; a tool the test made
 * (a script writing its working folder and arguments to a file) defined on the tools page, listed
 * for a matching entry and run; open and edit run their tools.
 */
class ViewerToolsTest {
	@TempDir
	File home;
	TestSession test;
	Display display;
	FileManagerWindow window;
	Path dir;
	Path script;
	Path out;
	FilePanel panel;

	@BeforeEach
	void open() throws Exception {
		dir = Files.createDirectories(home.toPath().resolve("files"));
		script = home.toPath().resolve("tool.sh");
		out = home.toPath().resolve("tool.sh.out");
		// The script writes $0.tmp and then moves it to $0.out, so tool.sh.out appears only once
		// complete.
		Files.writeString(script, "#!/bin/sh\n{ pwd; printf '%s\\n' \"$@\"; } > \"$0.tmp\" && mv \"$0.tmp\" \"$0.out\"\n");
		script.toFile().setExecutable(true);
		Files.writeString(dir.resolve("a.txt"), "xx ALPHA alpha Alpha\n");
		// Bytes 0 and 1 are unprintable, so the viewer's text column shows them as dots beside
		// ABC.
		Files.write(dir.resolve("c.log"), new byte[] {0, 1, 'A', 'B', 'C'});
		// An editor in the preferences list "edit", stored before the start reads it.
		System.setProperty("user.home", home.getAbsolutePath());
		// The settings folder as the application derives it, now below the temp home.
		final File settingsDir = ApplicationContext.create(AppInfo.getInstance().getSettingsDirName(), ApplicationContext.getDefaultConfigDir())
			.getSettingsDir();
		settingsDir.mkdirs();
		final Settings stored = new Settings(new TreeSet<>(), settingsDir);
		// One tool in the edit list under navigation/tools; openAndEditRunTheirTools shows the
		// edit action running it with ${FILE} replaced by the selected path.
		final PreferencesNode editor = stored.getNode("navigation").getChild("tools").getList("edit").add();
		editor.setString("name", "Editor");
		editor.setString("fileNamePattern", "*.txt");
		editor.setString("command", script.toString());
		editor.setString("parameters", "edit ${FILE}");
		// Saved before TestSession starts, because the start reads these settings.
		stored.save();
		test = new TestSession(home);
		display = test.display;
		test.session.open(new CommandLineOptions());
		window = test.session.getMainWindow();
		panel = window.getLeftPanel();
		panel.navigateTo(dir);
		// Opening the panel on the files folder and making it active means selections and actions
		// apply to it.
		window.setActivePanel(panel);
	}

	@AfterEach
	void close() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		pump(display::isDisposed, 5000);
	}

	@Test
	void toolDefinedOnTheToolsPageIsListedForMatchingFilesAndRuns() throws Exception {
		final ToolSettings tools = toolSettings();
		assertEquals("xdg-open", tools.getTools().get(0).getCommand().getCommand(), "Linux defaults on the first start");
		final Path work = Files.createDirectories(home.toPath().resolve("work"));
		// Runs once Preferences opens: the last table in it is taken as the tool list, and its
		// first row is selected, removed and brought back by Add Defaults.
		answer("Preferences", "Add", shell -> {
			final Table table = controls(shell, Table.class).stream().reduce((a, b) -> b).get();
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
			press(shell, "Remove");
			press(shell, "Add Defaults");
		});
		// Set up before preferences runs, like the answer above, so the Add tool dialog is filled
		// as soon as it opens.
		pressWhenOpen("Add tool", "Add", "Record", "*.txt", script.toString(), "\"--file=${FILE}\" ${DIRECTORY}", work.toString());
		pressWhenOpen("Preferences", "OK");
		run(window, ToolMenuController.preferences);
		final List<String> names = new ArrayList<>();
		tools.getTools().forEach(tool -> names.add(tool.getName()));
		// Only the tail from Open File on is compared: the defaults are back with Open File last,
		// and Record follows them.
		assertEquals(Arrays.asList("Open File", "Record"), names.subList(names.indexOf("Open File"), names.size()), "removed, restored, added");

		select(panel, "c.log");
		// c.log does not match *.txt, so its context menu lists no Record.
		assertEquals(null, contextItem("Record"));
		select(panel, "a.txt");
		contextItem("Record").notifyListeners(SWT.Selection, new Event());
		// Record ran in work; the quotes kept --file=${FILE} as one argument, and ${DIRECTORY}
		// became the files folder.
		assertEquals(Arrays.asList(work.toString(), "--file=" + dir.resolve("a.txt"), dir.toString()), output());
		// the menu bar's Tools menu, as it opens
		final Menu toolsMenu = window.getShell().getMenuBar().getItem(4).getMenu();
		// SWT.Show fills the menu the way opening it would.
		toolsMenu.notifyListeners(SWT.Show, new Event());
		item(toolsMenu, "Record").notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList(work.toString(), "--file=" + dir.resolve("a.txt"), dir.toString()), output());
	}

	@Test
	void openAndEditRunTheirTools() throws Exception {
		// One tool for *.txt with parameters "open ${FILE}" and no working folder.
		toolSettings().setTools(List.of(new ExternalTool(null, "Record", "*.txt", script.toString(), "open ${FILE}", null)));
		select(panel, "a.txt");
		run(window, ToolMenuController.open);
		// With no working folder set, the tool runs in the files folder.
		assertEquals(Arrays.asList(dir.toString(), "open", dir.resolve("a.txt").toString()), output());
		run(window, ToolMenuController.edit);
		// edit runs the Editor stored in open, with its "edit ${FILE}" parameters.
		assertEquals(Arrays.asList(dir.toString(), "edit", dir.resolve("a.txt").toString()), output());
		select(panel, "c.log");
		// Set up before open runs, because no tool matches c.log and a notice with OK opens.
		pressWhenOpen("Open", "OK");
		run(window, ToolMenuController.open);
		// told that no tool opens c.log
		settle();
	}

	@Test
	void viewerShowsTextAndHexAndFindsWithTheCaseRuleAsked() {
		select(panel, "c.log");
		// One hex row for the five bytes: offset 0, the bytes, padding, then the text column.
		assertEquals("0  00 01 41 42 43" + " ".repeat(36) + "··ABC\n", view("c.log").getText());
		final StyledText text = view("a.txt");
		assertEquals("xx ALPHA alpha Alpha\n", text.getText());
		// Item 1 of the viewer's menu bar is taken as the Edit menu, and its item 0 opens Search.
		final Menu edit = text.getShell().getMenuBar().getItem(1).getMenu();
		answer("Search", "OK", shell -> {
			type(shell, "alpha");
			final Button caseSensitive = controls(shell, Button.class).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0).findFirst().get();
			caseSensitive.setSelection(true);
		});
		edit.getItem(0).notifyListeners(SWT.Selection, new Event());
		// Case-sensitive "alpha" passes ALPHA at 3 and selects the lowercase word from 9 to 14.
		assertEquals(new Point(9, 14), text.getSelection());
		answer("Search", "OK", shell -> controls(shell, Button.class).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0).forEach(c -> c.setSelection(false)));
		edit.getItem(0).notifyListeners(SWT.Selection, new Event());
		// Without the case rule, the search goes on past the last hit and finds Alpha from 15 to
		// 20.
		assertEquals(new Point(15, 20), text.getSelection());
	}

	private ToolSettings toolSettings() {
		return test.session.getContext().getFileModel().getNavigation().getToolSettings();
	}

	private StyledText view(String name) {
		select(panel, name);
		run(window, ToolMenuController.viewer);
		// The first StyledText of the window that shown finds by name; its text may fill in later,
		// so pump waits up to 5 s.
		final StyledText text = controls(shown(name), StyledText.class).get(0);
		assertTrue(pump(() -> !text.getText().isEmpty(), 5000));
		return text;
	}

	private List<String> output() throws Exception {
		assertTrue(pump(() -> Files.exists(out), 5000));
		final List<String> lines = Files.readAllLines(out);
		// Deleted so that the next call waits for the next run's file and not this one.
		Files.delete(out);
		return lines;
	}

	/** The item labelled label in the context menu of the entry under the cursor, or null. */
	private MenuItem contextItem(String label) {
		final Menu menu = new Menu(window.getShell(), SWT.POP_UP);
		// A new pop-up menu on the main shell is filled from the controller's model and actions,
		// giving the items of the context menu for the current selection.
		window.getController().createMenuModel().fill(menu, window.getController().getActions(), null);
		return item(menu, label);
	}

	private static MenuItem item(Menu menu, String label) {
		// An & marks a mnemonic in item text, so it is removed before the label is compared.
		return Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").equals(label)).findFirst().orElse(null);
	}
}
