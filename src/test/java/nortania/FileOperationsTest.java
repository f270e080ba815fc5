/*
 * Runs the file actions of one main window, kept for the whole class, on a fresh pair of folders
 * each time. Before each test a new temporary folder gets left and right subfolders; the left
 * panel shows left and is active, and the right panel shows right. Each test writes files through
 * files(), queues the answers for the dialogs an action will open with pressWhenOpen or answer,
 * then runs the action and checks the disk, the panel and the clipboard. The session's home is the
 * class's temporary folder, so the trash is looked for there.
 */
package nortania;

import static com.miratra.nortania.TestSession.*;
import static nortania.ToolMenuController.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.nortania.TestSession;

/**
 * Behind the licence check: the main window's actions run as from its menus on
 * folders the test made (left panel active), dialogs answered as by a user, the disk checked.
 */
class FileOperationsTest {
	@TempDir
	static Path home;
	static Display display;
	static FileManagerWindow window;
	/** The left panel, the active one. */
	static FilePanel panel;
	/**
	 * These are names and also contents: without =, files() writes each name as its own text.
	 */
	static final String[] ABCD = {"a", "b", "c", "d"};
	Path left;
	Path right;

	/** One session for all: dialog icons are kept for the process, so its display must stay. */
	@BeforeAll
	static void start() throws Exception {
		final TestSession test = new TestSession(home.toFile());
		display = test.display;
		test.session.open(new CommandLineOptions());
		window = test.session.getMainWindow();
		panel = window.getLeftPanel();
	}

	@AfterAll
	static void close() {
		window.getShell().close();
		pump(display::isDisposed, 5000);
	}

	@BeforeEach
	void folders() throws Exception {
		// A new folder per test keeps one test's files out of the next test's listings.
		final Path dir = Files.createTempDirectory(home, "t");
		left = Files.createDirectories(dir.resolve("left"));
		right = Files.createDirectories(dir.resolve("right"));
		panel.navigateTo(left);
		window.getRightPanel().navigateTo(right);
		window.setActivePanel(panel);
	}

	@Test
	void createRenameDeleteAndTrashRefreshThePanel() throws Exception {
		files(left, "gone.txt", "trashed.txt");
		// The third argument is the text typed into the dialog; a/b makes both folders at once.
		pressWhenOpen("Create Directory", "Create", "a/b");
		run(createDir);
		pressWhenOpen("New File", "Create", "a/new.txt");
		run(editNew);
		assertTrue(Files.isDirectory(left.resolve("a/b")) && Files.isRegularFile(left.resolve("a/new.txt")));
		assertTrue(names(panel).contains("a"));
		select(panel, "gone.txt");
		pressWhenOpen("Rename", "Rename", "renamed.txt");
		run(rename);
		assertTrue(Files.exists(left.resolve("renamed.txt")) && !Files.exists(left.resolve("gone.txt")));
		// Delete asks first and trash does not; after both, only .. must be left.
		select(panel, "a", "renamed.txt");
		pressWhenOpen("Delete", "Delete");
		run(delete);
		select(panel, "trashed.txt");
		run(deleteToTrash);
		assertEquals(List.of(".."), names(panel));
		final Path trash = home.resolve(".local/share/Trash");
		// The trash info records the original path, and the trashed file keeps the text files()
		// wrote, which is its own name.
		assertTrue(Files.readString(trash.resolve("info/trashed.txt.trashinfo")).contains("Path=" + left.resolve("trashed.txt")));
		assertEquals("trashed.txt", Files.readString(trash.resolve("files/trashed.txt")));
	}

	@Test
	void copyMoveLinkAndPasteWriteTheOtherFolder() throws Exception {
		files(left, "one.txt", "dir/sub/two.txt");
		select(panel, "one.txt");
		// A typed target renames the copy. The second copy, with nothing typed, goes to the other
		// panel's folder under the same names.
		pressWhenOpen("Copy", "Copy", right.resolve("copy.txt").toString());
		run(copyTo);
		select(panel, "dir", "one.txt");
		pressWhenOpen("Copy", "Copy");
		run(copyTo);
		assertEquals(List.of("one.txt", "two.txt", "one.txt"), contents(right, "copy.txt", "dir/sub/two.txt", "one.txt"));
		select(panel, "one.txt");
		pressWhenOpen("Link", "Link", right.resolve("link.txt").toString());
		run(link);
		// The link points at the absolute path of its source.
		assertEquals(left.resolve("one.txt"), Files.readSymbolicLink(right.resolve("link.txt")));
		select(panel, "dir");
		pressWhenOpen("Move", "Move", right.resolve("moved").toString());
		run(moveTo);
		assertTrue(Files.notExists(left.resolve("dir")));
		final Clipboard clipboard = new Clipboard(display);
		// A file list on the clipboard; paste copies it into the active left folder, so the moved
		// folder then exists in both.
		clipboard.setContents(new Object[] {new String[] {right.resolve("moved").toString()}}, new Transfer[] {FileTransfer.getInstance()});
		run(paste);
		assertEquals(List.of("two.txt", "two.txt"), contents(left.getParent(), "right/moved/sub/two.txt", "left/moved/sub/two.txt"));
		assertTrue(names(panel).contains("moved"));
		select(panel, "one.txt");
		final List<Object> copied = new ArrayList<>();
		// Each of these actions puts text on the clipboard, which is read back after each one: the
		// name, the full path, then the folder.
		for (ToolId id : new ToolId[] {copyName, copyPath, copyDir}) {
			run(id);
			copied.add(clipboard.getContents(TextTransfer.getInstance()));
		}
		assertEquals(List.of("one.txt", left.resolve("one.txt").toString(), left.toString()), copied);
		clipboard.dispose();
	}

	@Test
	void overwritePromptAnswers() throws Exception {
		files(right, "a=old", "b=old", "c=old", "d=old");
		files(left, ABCD);
		select(panel, ABCD);
		// Right holds old copies of all four files. The answers go first to the Copy dialog, then
		// to a (overwrite), b (skip) and c, where Overwrite All also covers d, so right ends as a,
		// old, c, d.
		copy("Copy", "Overwrite", "Skip", "Overwrite All");
		assertEquals(List.of("a", "old", "c", "d"), contents(right, ABCD));
		// b was skipped and is still old, so only the other three are reset.
		files(right, "a=old", "c=old", "d=old");
		select(panel, ABCD);
		copy("Copy", "Skip All");
		assertEquals(List.of("old", "old", "old", "old"), contents(right, ABCD));
		select(panel, ABCD);
		pressWhenOpen("Copy", "Copy");
		pressWhenOpen("Copy", "Overwrite");
		// Here the prompt for b is closed by its window instead of a button, and the test expects
		// b, c and d to stay old.
		answer("Copy", "Overwrite", Shell::close);
		run(copyTo);
		assertEquals(List.of("a", "old", "old", "old"), contents(right, ABCD));
	}

	@Test
	void failingDeleteRetriesAndSkips() throws Exception {
		files(left, "a/f", "b/f", "c");
		// Both files are locked, so deleting a, b and c meets failures; the answers are queued in
		// the order their dialogs come.
		lock(left.resolve("a/f"), true);
		lock(left.resolve("b/f"), true);
		select(panel, "a", "b", "c");
		final StringBuilder failure = new StringBuilder();
		try {
			pressWhenOpen("Delete", "Delete");
			// The first Retry fails again, and its message is recorded. Before the second Retry
			// a/f is unlocked, so a goes; the two Skips then leave b/f, and so b, in place while c
			// is deleted.
			answer("Delete", "Retry", shell -> failure.append(texts(shell)));
			answer("Delete", "Retry", shell -> lock(left.resolve("a/f"), false));
			pressWhenOpen("Delete", "Skip");
			pressWhenOpen("Delete", "Skip");
			run(delete);
		} finally {
			lock(left.resolve("b/f"), false);
			lock(left.resolve("a/f"), false);
		}
		assertEquals(List.of("..", "b"), names(panel));
		assertTrue(failure.toString().contains("Deleting the file 'f' failed."));
	}

	@Test
	void propertiesChecksumAndFolderSize() throws Exception {
		files(left, "p.txt=abc");
		final Path file = left.resolve("p.txt");
		select(panel, "p.txt");
		// Checks the first unchecked check box and fires Selection as a click would; the test
		// expects this to make p.txt executable.
		answer("Properties", "OK", shell -> controls(shell, Button.class).stream().filter(c -> (c.getStyle() & SWT.CHECK) != 0 && !c.getSelection())
			.findFirst().ifPresent(c -> {
				c.setSelection(true);
				c.notifyListeners(SWT.Selection, new Event());
			}));
		run(properties);
		// Waits for the mode to reach the disk. The next check wants column 3 of p.txt's row to
		// start with rwx, and its failure message lists every row's name and that column.
		assertTrue(pump(() -> file.toFile().canExecute(), 5000));
		// the panel shows the new permissions without a Refresh
		assertTrue(pump(() -> Stream.of(panel.getTable().getItems()).anyMatch(item -> item.getText(0).equals("p.txt") && item.getText(3).startsWith("rwx")), 5000),
			() -> Stream.of(panel.getTable().getItems()).map(item -> item.getText(0) + " " + item.getText(3)).toList().toString());
		final StringBuilder shown = new StringBuilder();
		answer("Checksum", "Close", shell -> shown.append(texts(shell)));
		run(checksum);
		// The dialog must show the SHA-256 of the three bytes abc that p.txt holds.
		assertTrue(shown.toString().contains("SHA-256 ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
		window.getRightPanel().navigateTo(left.getParent());
		// The right panel lists the parent so that the left folder itself can be selected.
		select(window.getRightPanel(), "left");
		final StringBuilder size = new StringBuilder();
		answer("Directory Size", "OK", shell -> size.append(texts(shell)));
		run(dirSize);
		// Only p.txt, 3 bytes, lies inside left.
		assertTrue(size.toString().contains("3 bytes in 1 files and 1 directories"));
	}

	@Test
	void findFilesListsMatchesAndGoesToOne() throws Exception {
		files(left, "x/y/hit.md", "x/miss.txt");
		pressWhenOpen("Find Files", "OK", "*.md");
		final StringBuilder found = new StringBuilder();
		// The results dialog lists hit.md with its folder relative to left; its first row is
		// selected before Go To.
		answer("Find Files", "Go To", shell -> {
			found.append(texts(shell));
			controls(shell, Table.class).get(0).setSelection(0);
		});
		run(findFiles);
		assertTrue(found.toString().contains("hit.md x/y"));
		// Go To moves the active panel to the file's folder and onto the file.
		assertEquals(left.resolve("x/y"), panel.getRoot().getPath());
		assertEquals("hit.md", window.getCurrentEntry().getName());
	}

	@Test
	void selectByPatternInvertAndAll() throws Exception {
		files(left, "a.txt", "b.txt", "c.md");
		// Passing no names clears the selection first.
		select(panel);
		pressWhenOpen("Select", "OK", "*.txt");
		run(selectAdd);
		assertEquals(List.of("a.txt", "b.txt"), selected());
		pressWhenOpen("Deselect", "OK", "a*");
		run(selectRemove);
		assertEquals(List.of("b.txt"), selected());
		run(selectInvert);
		// Invert turns the lone b.txt into the other two; select then takes all three.
		assertEquals(List.of("a.txt", "c.md"), selected());
		run(select);
		assertEquals(List.of("a.txt", "b.txt", "c.md"), selected());
	}

	/** Runs the action as its menu item does; then its dialogs are answered and closed. */
	private static void run(ToolId id) {
		TestSession.run(window, id);
		settle();
	}

	/** Runs Copy..., answering its windows with these buttons in turn. */
	private static void copy(String... labels) {
		for (String label : labels) {
			pressWhenOpen("Copy", label);
		}
		run(copyTo);
	}

	/** Writes the files (a name, or name=content), then lists the folder again. */
	private void files(Path dir, String... names) throws Exception {
		for (String name : names) {
			final Path file = dir.resolve(name.replaceAll("=.*", ""));
			Files.createDirectories(file.getParent());
			Files.writeString(file, name.replaceAll(".*=|.*/", ""));
		}
		// The refresh makes the panel list files written behind its back.
		window.refresh();
	}

	private List<String> selected() {
		return window.getSelection().stream().map(EntryInfo::getName).toList();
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
			// A folder without write permission blocks deleting its entries, but root ignores
			// that, so for root the file is made immutable with chattr instead. If chattr fails,
			// the test is skipped rather than failed.
			if (Files.exists(file) && !"root".equals(System.getProperty("user.name"))) {
				file.getParent().toFile().setWritable(!locked);
			} else if (Files.exists(file)) {
				Assumptions.assumeTrue(new ProcessBuilder("chattr", locked ? "+i" : "-i", file.toString()).start().waitFor() == 0, "chattr");
			}
		} catch (Exception e) {
			// Wrapped so that lock can be called from the dialog callbacks, which cannot throw
			// checked exceptions.
			throw new AssertionError(e);
		}
	}
}
