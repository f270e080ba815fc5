package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.nortania.Settings;
import com.miratra.nortania.TestSession;
import com.miratra.sc.application.ApplicationContext;

/**
 * Jobs 16 and 17 behind the licence check: the viewer on files the test made; a tool the test made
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
	final Deque<Object[]> steps = new ArrayDeque<>();

	@BeforeEach
	void open() throws Exception {
		dir = Files.createDirectories(home.toPath().resolve("files"));
		script = home.toPath().resolve("tool.sh");
		out = home.toPath().resolve("tool.sh.out");
		Files.writeString(script, "#!/bin/sh\n{ pwd; printf '%s\\n' \"$@\"; } > \"$0.tmp\" && mv \"$0.tmp\" \"$0.out\"\n");
		script.toFile().setExecutable(true);
		Files.writeString(dir.resolve("a.txt"), "xx ALPHA alpha Alpha\n");
		Files.write(dir.resolve("c.log"), new byte[] {0, 1, 'A', 'B', 'C'});
		// An editor in the preferences list "edit", stored before the start reads it.
		System.setProperty("user.home", home.getAbsolutePath());
		final File settingsDir = ApplicationContext.create(AppInfo.getInstance().getSettingsDirName(), ApplicationContext.getDefaultConfigDir())
			.getSettingsDir();
		settingsDir.mkdirs();
		final Settings stored = new Settings(new TreeSet<>(), settingsDir);
		final Preferences2 editor = stored.getNode("navigation").getChild("tools").getList("edit").add();
		editor.setString("name", "Editor");
		editor.setString("fileNamePattern", "*.txt");
		editor.setString("command", script.toString());
		editor.setString("parameters", "edit ${FILE}");
		stored.save();
		test = new TestSession(home);
		display = test.display;
		test.session.open(new CommandLineOptions());
		window = test.session.getMainWindow();
		window.getLeftPanel().navigateTo(dir);
		window.setActivePanel(window.getLeftPanel());
	}

	@AfterEach
	void close() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		TestSession.pump(display::isDisposed, 5000);
	}

	@Test
	void toolDefinedOnTheToolsPageIsListedForMatchingFilesAndRuns() throws Exception {
		final ToolSettings tools = toolSettings();
		assertEquals("xdg-open", tools.getTools().get(0).getCommand().getCommand(), "Linux defaults on the first start");
		final Path work = Files.createDirectories(home.toPath().resolve("work"));
		answer("Preferences", shell -> {
			final Table table = (Table) TestSession.controls(shell).stream().filter(c -> c instanceof Table).reduce((a, b) -> b).get();
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
			press(shell, "Remove");
			press(shell, "Add Defaults");
			press(shell, "Add");
		});
		answer("Add tool", shell -> {
			type(shell, "Record", "*.txt", script.toString(), "\"--file=${FILE}\" ${DIRECTORY}", work.toString());
			press(shell, "Add");
		});
		answer("Preferences", shell -> press(shell, "OK"));
		invoke(ToolMenuController.preferences);
		final List<String> names = new ArrayList<>();
		tools.getTools().forEach(tool -> names.add(tool.getName()));
		assertEquals(Arrays.asList("Open File", "Record"), names.subList(names.indexOf("Open File"), names.size()), "removed, restored, added");

		select("c.log");
		assertEquals(null, contextItem("Record"));
		select("a.txt");
		contextItem("Record").notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList(work.toString(), "--file=" + dir.resolve("a.txt"), dir.toString()), output());
	}

	@Test
	void openAndEditRunTheirTools() throws Exception {
		toolSettings().setTools(List.of(new ExternalTool(null, "Record", "*.txt", script.toString(), "open ${FILE}", null)));
		select("a.txt");
		invoke(ToolMenuController.open);
		assertEquals(Arrays.asList(dir.toString(), "open", dir.resolve("a.txt").toString()), output());
		invoke(ToolMenuController.edit);
		assertEquals(Arrays.asList(dir.toString(), "edit", dir.resolve("a.txt").toString()), output());
		select("c.log");
		answer("Open", shell -> press(shell, "OK"));
		invoke(ToolMenuController.open);
		assertTrue(steps.isEmpty(), "told that no tool opens c.log");
	}

	@Test
	void viewerShowsTextAndHexAndFindsWithTheCaseRuleAsked() {
		select("c.log");
		assertEquals("0  00 01 41 42 43" + " ".repeat(36) + "··ABC\n", view("c.log").getText());
		final StyledText text = view("a.txt");
		assertEquals("xx ALPHA alpha Alpha\n", text.getText());
		final Menu edit = text.getShell().getMenuBar().getItem(1).getMenu();
		answer("Search", shell -> {
			type(shell, "alpha");
			final Button caseSensitive = (Button) TestSession.controls(shell).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0).findFirst().get();
			caseSensitive.setSelection(true);
			press(shell, "OK");
		});
		edit.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(new Point(9, 14), text.getSelection());
		answer("Search", shell -> {
			TestSession.controls(shell).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0).forEach(c -> ((Button) c).setSelection(false));
			press(shell, "OK");
		});
		edit.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(new Point(15, 20), text.getSelection());
	}

	private ToolSettings toolSettings() {
		return test.session.getContext().getFileModel().getNavigation().getToolSettings();
	}

	private StyledText view(String name) {
		select(name);
		invoke(ToolMenuController.viewer);
		final Shell viewer = Arrays.stream(display.getShells()).filter(s -> name.equals(s.getText())).findFirst().get();
		final StyledText text = (StyledText) TestSession.controls(viewer).stream().filter(c -> c instanceof StyledText).findFirst().get();
		assertTrue(TestSession.pump(() -> !text.getText().isEmpty(), 5000));
		return text;
	}

	private List<String> output() throws Exception {
		assertTrue(TestSession.pump(() -> Files.exists(out), 5000));
		final List<String> lines = Files.readAllLines(out);
		Files.delete(out);
		return lines;
	}

	/** The item labelled label in the context menu of the entry under the cursor, or null. */
	private MenuItem contextItem(String label) {
		final Menu menu = new Menu(window.getShell(), SWT.POP_UP);
		window.getController().createMenuModel().fill(menu, window.getController().getActions(), null);
		return Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").equals(label)).findFirst().orElse(null);
	}

	private void select(String name) {
		final Table table = window.getActivePanel().getTable();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (((EntryInfo) table.getItem(i).getData()).getName().equals(name)) {
				table.setSelection(i);
			}
		}
		table.notifyListeners(SWT.Selection, new Event());
	}

	private void invoke(ToolId id) {
		final Action action = window.getController().getActions().get(id);
		action.updateEnabledState();
		action.invoke();
	}

	/**
	 * Once the dialog titled title is on top, does there what the user does; steps run in order. After
	 * ten seconds every window is closed, which ends any dialog.
	 */
	private void answer(String title, Consumer<Shell> action) {
		if (steps.isEmpty()) {
			poll(200);
		}
		steps.add(new Object[] {title, action});
	}

	@SuppressWarnings("unchecked")
	private void poll(int tries) {
		display.timerExec(50, () -> {
			for (Shell shell : display.getShells()) {
				final Object[] step = steps.peek();
				if (step != null && shell.isVisible() && shell.getText().equals(step[0])
					&& Arrays.stream(shell.getShells()).noneMatch(Shell::isVisible)) {
					steps.poll();
					((Consumer<Shell>) step[1]).accept(shell);
					break;
				}
			}
			if (!steps.isEmpty() && tries > 0) {
				poll(tries - 1);
			} else if (!steps.isEmpty()) {
				Arrays.stream(display.getShells()).forEach(Shell::dispose);
			}
		});
	}

	private static void press(Shell shell, String label) {
		for (Control control : TestSession.controls(shell)) {
			if (control instanceof Button && label.equals(((Button) control).getText().replace("&", ""))) {
				shell.getDisplay().asyncExec(() -> control.notifyListeners(SWT.Selection, new Event()));
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + shell.getText());
	}

	private static void type(Shell shell, String... texts) {
		final List<Control> fields = new ArrayList<>(TestSession.controls(shell));
		fields.removeIf(control -> !(control instanceof Text));
		for (int i = 0; i < texts.length; i++) {
			((Text) fields.get(i)).setText(texts[i]);
		}
	}
}
