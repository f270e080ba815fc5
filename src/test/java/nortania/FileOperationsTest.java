package nortania;

import static nortania.ToolMenuController.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.nortania.TestSession;

/**
 * Jobs 13 and 14 behind the licence check: the main window's actions run as from its menus on
 * folders the test made (left panel active), dialogs answered as by a user, the disk checked.
 */
class FileOperationsTest {
	@TempDir
	static Path home;
	static Display display;
	static FileManagerWindow window;
	static final String[] ABCD = {"a", "b", "c", "d"};
	Path left;
	Path right;
	/** The texts of the dialogs answered. */
	final List<String> seen = new ArrayList<>();

	/** One session for all: dialog icons are kept for the process, so its display must stay. */
	@BeforeAll
	static void start() throws Exception {
		final TestSession test = new TestSession(home.toFile());
		display = test.display;
		test.session.open(new CommandLineOptions());
		window = test.session.getMainWindow();
	}

	@AfterAll
	static void close() {
		window.getShell().close();
		TestSession.pump(display::isDisposed, 5000);
	}

	@BeforeEach
	void folders() throws Exception {
		final Path dir = Files.createTempDirectory(home, "t");
		left = Files.createDirectories(dir.resolve("left"));
		right = Files.createDirectories(dir.resolve("right"));
		window.getLeftPanel().navigateTo(left);
		window.getRightPanel().navigateTo(right);
		window.setActivePanel(window.getLeftPanel());
	}

	@Test
	void createRenameDeleteAndTrashRefreshThePanel() throws Exception {
		files(left, "gone.txt", "trashed.txt");
		run(createDir, "Create Directory", "a/b=Create");
		run(editNew, "New File", "a/new.txt=Create");
		assertTrue(Files.isDirectory(left.resolve("a/b")) && Files.isRegularFile(left.resolve("a/new.txt")));
		assertTrue(listed().contains("a"));
		select("gone.txt");
		run(rename, "Rename", "renamed.txt=Rename");
		assertTrue(Files.exists(left.resolve("renamed.txt")) && !Files.exists(left.resolve("gone.txt")));
		select("a", "renamed.txt");
		run(delete, "Delete", "Delete");
		select("trashed.txt");
		run(deleteToTrash, "");
		assertEquals(List.of(".."), listed());
		final Path trash = home.resolve(".local/share/Trash");
		assertTrue(Files.readString(trash.resolve("info/trashed.txt.trashinfo")).contains("Path=" + left.resolve("trashed.txt")));
		assertEquals("trashed.txt", Files.readString(trash.resolve("files/trashed.txt")));
	}

	@Test
	void copyMoveLinkAndPasteWriteTheOtherFolder() throws Exception {
		files(left, "one.txt", "dir/sub/two.txt");
		select("one.txt");
		run(copyTo, "Copy", right.resolve("copy.txt") + "=Copy");
		select("dir", "one.txt");
		run(copyTo, "Copy", "Copy");
		assertEquals(List.of("one.txt", "two.txt", "one.txt"), contents(right, "copy.txt", "dir/sub/two.txt", "one.txt"));
		select("one.txt");
		run(link, "Link", right.resolve("link.txt") + "=Link");
		assertEquals(left.resolve("one.txt"), Files.readSymbolicLink(right.resolve("link.txt")));
		select("dir");
		run(moveTo, "Move", right.resolve("moved") + "=Move");
		assertTrue(Files.notExists(left.resolve("dir")));
		final Clipboard clipboard = new Clipboard(display);
		clipboard.setContents(new Object[] {new String[] {right.resolve("moved").toString()}}, new Transfer[] {FileTransfer.getInstance()});
		run(paste, "");
		assertEquals(List.of("two.txt", "two.txt"), contents(left.getParent(), "right/moved/sub/two.txt", "left/moved/sub/two.txt"));
		assertTrue(listed().contains("moved"));
		select("one.txt");
		final List<Object> copied = new ArrayList<>();
		for (ToolId id : new ToolId[] {copyName, copyPath, copyDir}) {
			run(id, "");
			copied.add(clipboard.getContents(TextTransfer.getInstance()));
		}
		assertEquals(List.of("one.txt", left.resolve("one.txt").toString(), left.toString()), copied);
		clipboard.dispose();
	}

	@Test
	void overwritePromptAnswers() throws Exception {
		files(right, "a=old", "b=old", "c=old", "d=old");
		files(left, ABCD);
		select(ABCD);
		run(copyTo, "Copy", "Copy", "Overwrite", "Skip", "Overwrite All");
		assertEquals(List.of("a", "old", "c", "d"), contents(right, ABCD));
		files(right, "a=old", "c=old", "d=old");
		select(ABCD);
		run(copyTo, "Copy", "Copy", "Skip All");
		assertEquals(List.of("old", "old", "old", "old"), contents(right, ABCD));
		select(ABCD);
		run(copyTo, "Copy", "Copy", "Overwrite", "!Overwrite");
		assertEquals(List.of("a", "old", "old", "old"), contents(right, ABCD));
	}

	@Test
	void failingDeleteRetriesAndSkips() throws Exception {
		files(left, "a/f", "b/f", "c");
		lock(left.resolve("a/f"), true);
		lock(left.resolve("b/f"), true);
		select("a", "b", "c");
		try {
			run(delete, "Delete", "Delete", "Retry", (Runnable) () -> lock(left.resolve("a/f"), false), "Retry", "Skip", "Skip");
		} finally {
			lock(left.resolve("b/f"), false);
			lock(left.resolve("a/f"), false);
		}
		assertEquals(List.of("..", "b"), listed());
		assertTrue(seen.get(1).contains("Deleting the file 'f' failed."));
	}

	@Test
	void propertiesChecksumAndFolderSize() throws Exception {
		files(left, "p.txt=abc");
		final Path file = left.resolve("p.txt");
		select("p.txt");
		final Runnable ownerExecute = () -> Stream.of(display.getShells()).flatMap(shell -> TestSession.controls(shell).stream())
			.filter(c -> (c.getStyle() & SWT.CHECK) != 0 && !((Button) c).getSelection()).findFirst().ifPresent(c -> {
				((Button) c).setSelection(true);
				c.notifyListeners(SWT.Selection, new Event());
			});
		run(properties, "Properties", ownerExecute, "OK");
		assertTrue(TestSession.pump(() -> file.toFile().canExecute(), 5000));
		run(checksum, "Checksum", "Close");
		assertTrue(seen.get(1).contains("SHA-256 ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
		window.setActivePanel(window.getRightPanel());
		window.getRightPanel().navigateTo(left.getParent());
		select("left");
		run(dirSize, "Directory Size", "OK");
		assertTrue(seen.get(2).contains("3 bytes in 1 files and 1 directories"));
	}

	@Test
	void findFilesListsMatchesAndGoesToOne() throws Exception {
		files(left, "x/y/hit.md", "x/miss.txt");
		run(findFiles, "Find Files", "*.md=OK", "Go To");
		assertTrue(seen.get(1).contains("hit.md x/y"));
		assertEquals(left.resolve("x/y"), window.getLeftPanel().getRoot().getPath());
		assertEquals("hit.md", window.getCurrentEntry().getName());
	}

	@Test
	void selectByPatternInvertAndAll() throws Exception {
		files(left, "a.txt", "b.txt", "c.md");
		select();
		run(selectAdd, "Select", "*.txt=OK");
		assertEquals(List.of("a.txt", "b.txt"), selected());
		run(selectRemove, "Deselect", "a*=OK");
		assertEquals(List.of("b.txt"), selected());
		run(selectInvert, "");
		assertEquals(List.of("a.txt", "c.md"), selected());
		run(select, "");
		assertEquals(List.of("a.txt", "b.txt", "c.md"), selected());
	}

	/** Invokes the action as its menu item does; answers dialogs titled title: "text=label", "!label" closes. */
	private void run(ToolId id, String title, Object... steps) {
		final Deque<Object> queue = new ArrayDeque<>(List.of(steps));
		final Action action = window.getController().getActions().get(id);
		answer(title, queue, 200);
		action.updateEnabledState();
		action.invoke();
		assertTrue(TestSession.pump(() -> queue.isEmpty() && Stream.of(display.getShells()).filter(Shell::isVisible).count() == 1, 10000),
			id + " left " + queue);
	}

	private void answer(String title, Deque<Object> queue, int tries) {
		display.timerExec(50, () -> {
			final String step = (String) queue.stream().filter(String.class::isInstance).findFirst().orElse("");
			final String press = step.substring(step.indexOf('=') + 1).replace("!", "");
			for (Shell shell : display.getShells()) {
				final List<Control> controls = TestSession.controls(shell);
				final Control button = controls.stream().filter(c -> c instanceof Button && press.equals(((Button) c).getText().replace("&", ""))).findFirst().orElse(null);
				if (button == null || shell.getData("answered") != null || !shell.isVisible() || !title.equals(shell.getText())) {
					continue;
				}
				shell.setData("answered", step);
				final StringBuilder texts = new StringBuilder();
				for (Control control : controls) {
					if (control instanceof Label label) {
						texts.append(label.getText()).append('\n');
					} else if (control instanceof Text text) {
						texts.append(text.getText()).append('\n');
					} else if (control instanceof Table table) {
						Stream.of(table.getItems()).forEach(item -> texts.append(item.getText(0) + " " + item.getText(1) + "\n"));
					} else if (control instanceof Combo combo && step.contains("=")) {
						combo.setText(step.substring(0, step.indexOf('=')));
					}
				}
				seen.add(texts.toString());
				while (queue.poll() instanceof Runnable runnable) {
					runnable.run();
				}
				display.asyncExec(() -> {
					if (step.startsWith("!")) {
						shell.close();
					} else {
						button.notifyListeners(SWT.Selection, new Event());
					}
				});
				break;
			}
			if (!queue.isEmpty() && tries > 0) {
				answer(title, queue, tries - 1);
			} else if (!queue.isEmpty()) {
				Stream.of(display.getShells()).filter(shell -> shell != window.getShell()).forEach(Shell::close);
			}
		});
	}

	/** Writes the files (a name, or name=content), then lists the folder again. */
	private void files(Path dir, String... names) throws Exception {
		for (String name : names) {
			final Path file = dir.resolve(name.replaceAll("=.*", ""));
			Files.createDirectories(file.getParent());
			Files.writeString(file, name.replaceAll(".*=|.*/", ""));
		}
		window.refresh();
	}

	/** Selects the entries of the active panel with these names, as clicks would. */
	private void select(String... names) {
		final Table table = window.getActivePanel().getTable();
		table.deselectAll();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (List.of(names).contains(((EntryInfo) table.getItem(i).getData()).getName())) {
				table.select(i);
			}
		}
		table.notifyListeners(SWT.Selection, new Event());
	}

	private List<String> selected() {
		return window.getSelection().stream().map(EntryInfo::getName).toList();
	}

	private List<String> listed() {
		return Stream.of(window.getLeftPanel().getTable().getItems()).map(item -> ((EntryInfo) item.getData()).getName()).toList();
	}

	private static List<String> contents(Path dir, String... names) throws Exception {
		final List<String> result = new ArrayList<>();
		for (String name : names) {
			result.add(Files.readString(dir.resolve(name)));
		}
		return result;
	}

	/** Makes a file undeletable or not: immutable for root, in a read-only folder for others. */
	private static void lock(Path file, boolean locked) {
		try {
			if (Files.exists(file) && !"root".equals(System.getProperty("user.name"))) {
				file.getParent().toFile().setWritable(!locked);
			} else if (Files.exists(file)) {
				Assumptions.assumeTrue(new ProcessBuilder("chattr", locked ? "+i" : "-i", file.toString()).start().waitFor() == 0, "chattr");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
