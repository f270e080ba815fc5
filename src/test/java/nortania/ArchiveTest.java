/*
 * Builds a small folder tree, packs it with the external 7z and tar tools, then drives one file
 * manager window shared by every test. Through it the tests browse into each archive, copy or
 * unpack its entries into the other panel's folder, pack a selection, and compare the results on
 * disk with TREE. All tests reuse the static window and temporary folder from start(), so each one
 * first navigates the panels where it needs them.
 */
package nortania;

import static com.miratra.nortania.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.TestSession;

/**
 * In the file manager window of a session: browsing into, copying out of, unpacking and packing
 * archives of a tree the test makes; the archives to read are made by tar and the real 7z.
 */
class ArchiveTest {
	/**
	 * File paths relative to the tree, with their text. This is also what every output folder must
	 * hold after an unpack, compared through files(), whose TreeMap equals this map whatever its
	 * iteration order.
	 */
	static final Map<String, String> TREE = Map.of("a.txt", "alpha", "sub/b.txt", "beta");
	/**
	 * Static so start() fills it once; every test writes into this same folder, each into output
	 * folders named for that test and format.
	 */
	@TempDir
	static Path dir;
	static Path tree;
	static TestSession test;
	static FileManagerWindow window;

	@BeforeAll
	static void start() throws Exception {
		tree = dir.resolve("tree");
		Files.createDirectories(tree.resolve("sub"));
		for (Map.Entry<String, String> file : TREE.entrySet()) {
			Files.writeString(tree.resolve(file.getKey()), file.getValue());
		}
		// The tools run with the tree as working folder, so entries are stored as a.txt and
		// sub/b.txt, and each archive, written through ../, lands beside the tree in dir.
		exec(tree, "7z", "a", "-tzip", "../t.zip", "a.txt", "sub");
		exec(tree, "7z", "a", "../t.7z", "a.txt", "sub");
		exec(tree, "7z", "a", "-tgzip", "../a.txt.gz", "a.txt");
		// tar packs the current folder as a whole, and the panel must still show the same listing
		// for it as for the 7z archives.
		exec(tree, "tar", "cf", "../t.tar", ".");
		exec(tree, "tar", "czf", "../t.tar.gz", ".");
		// The session gets a home folder of its own beside the tree, so nothing it writes enters
		// the folders compared.
		test = new TestSession(Files.createDirectories(dir.resolve("home")).toFile());
		window = test.session.getMainWindow();
		window.open();
	}

	@AfterAll
	static void close() {
		window.getShell().close();
	}

	@Test
	void browseViewAndCopyOutOfEachFormat() throws Exception {
		for (String name : List.of("t.zip", "t.tar", "t.tar.gz", "t.7z", "a.txt.gz")) {
			final FilePanel left = window.getLeftPanel();
			left.navigateTo(dir);
			open(left, name);
			final FileRoot archive = left.getRoot();
			assertInstanceOf(AbstractArchiveFileSystem.class, archive, name);
			final Path out = Files.createDirectories(dir.resolve("out-" + name));
			window.getRightPanel().navigateTo(out);
			// Only a single gzipped file takes this branch: a.txt.gz ends with .gz and does not
			// start with "t.", while t.tar.gz starts with "t." and is listed as the tar it holds.
			if (name.endsWith(".gz") && !name.startsWith("t.")) {
				// A plain gzip holds one stream, shown as one entry named without the .gz.
				assertEquals(List.of("..", "a.txt"), names(left));
				select(left, "a.txt");
				pressWhenOpen("Copy", "Copy");
				run(window, ToolMenuController.copyTo);
				settle();
				assertEquals(Map.of("a.txt", "alpha"), files(out), name);
			} else {
				assertEquals(List.of("..", "sub", "a.txt"), names(left), name);
				open(left, "sub");
				assertEquals(List.of("..", "b.txt"), names(left), name);
				open(left, "..");
				// Going to .. from a folder inside the archive stays in the archive, back at its
				// root.
				assertEquals(archive.getPath(), left.getRoot().getPath());
				// When a folder is selected inside an archive, copying out raises a dialog titled
				// Unpack, answered before copyTo runs.
				select(left, "a.txt", "sub");
				pressWhenOpen("Unpack", "Unpack");
				run(window, ToolMenuController.copyTo);
				settle();
				assertEquals(TREE, files(out), name);
			}
			// Reads a.txt through the archive itself rather than the panel. The size 5 is the
			// length of "alpha", and the stream must give that text back.
			for (Object entry : archive.getSpace(null).getItems()) {
				if (((EntryInfo) entry).getName().equals("a.txt")) {
					assertEquals(5, ((EntryInfo) entry).getSize(), name);
					assertEquals("alpha", new String(archive.openSource((EntryInfo) entry, new FileOperations(test.processEnv)).createStream().readAllBytes()), name);
				}
			}
			// Going to .. at the archive's root leaves it for the folder holding the archive.
			open(left, "..");
			assertEquals(dir, left.getRoot().getPath(), name);
		}
		// An archive that is gone leaves the panel where it was.
		for (String gone : List.of("gone.zip", "gone.tar", "gone.gz")) {
			// Opens a missing archive of each kind. The panel, left at dir by the loop above, must
			// stay there.
			window.getLeftPanel().navigateTo(AbstractArchiveFileSystem.open(dir.resolve(gone)));
			assertEquals(dir, window.getLeftPanel().getRoot().getPath(), gone);
		}
	}

	@Test
	void enterOnAFileInsideAnArchiveGoesToTheOpenAction() {
		final FilePanel left = window.getLeftPanel();
		left.navigateTo(dir);
		open(left, "t.zip");
		select(left, "a.txt");
		pressWhenOpen("Open", "OK");
		// Fires Enter (default selection) on the table while a.txt inside t.zip is selected. The
		// Open dialog is answered with OK, and the panel must still be in the archive afterwards.
		left.getTable().notifyListeners(SWT.DefaultSelection, new Event());
		settle();
		assertEquals(dir.resolve("t.zip"), left.getRoot().getPath());
	}

	@Test
	void unpackEachFormat() throws Exception {
		for (String name : List.of("t.zip", "t.tar.gz", "t.7z")) {
			final Path out = Files.createDirectories(dir.resolve("unpack-" + name));
			window.getRightPanel().navigateTo(out);
			window.getLeftPanel().navigateTo(dir);
			// Here the archive file itself is selected in the real folder, so the unpack action
			// reads it without entering it.
			select(window.getLeftPanel(), name);
			pressWhenOpen("Unpack", "Unpack");
			run(window, ToolMenuController.unpack);
			settle();
			assertEquals(TREE, files(out), name);
		}
	}

	/** The switches that keep 7z from asking (-aos -bb2) go to 7-Zip after 9.20, whatever words its banner puts before the version. */
	@Test
	void sevenZipVersionFromItsBanner() {
		for (String banner : List.of("7-Zip (z) 26.02 (x64) : Copyright (c) 1999-2026 Igor Pavlov : 2026-01-01", "7-Zip 9.20  Copyright (c) 1999-2010 Igor Pavlov  2010-11-18")) {
			// A fresh process for each banner, so the first parse leaves no state behind for the
			// second.
			final SevenZipProcess process = new SevenZipProcess("7z", "l", test.processEnv);
			process.parseOutput(banner);
			// The first banner has words between the name and its version and must count as
			// modern; the second is 9.20 and must not.
			assertEquals(!banner.contains("9.20"), process.hasModernSwitches(), banner);
		}
	}

	@Test
	void packTheSelectionIntoEachType() throws Exception {
		final String[] types = {"zip", "tar.gz", "7z"};
		for (int i = 0; i < types.length; i++) {
			// A copy of the loop index and a one-element array, so the dialog callback can read
			// the type and report the field width back.
			final int type = i;
			final int[] fieldWidth = {0};
			answer("Create archive", "Pack", shell -> {
				for (Control control : controls(shell)) {
					// The archive type combo is found as the one with three items. select fires no
					// event, so Selection is sent by hand for the dialog to react as it would to a
					// user's choice.
					if (control instanceof Combo && ((Combo) control).getItemCount() == 3) {
						((Combo) control).select(type);
						control.notifyListeners(SWT.Selection, new Event());
					} else if (control instanceof PathField) {
						fieldWidth[0] = control.getSize().x;
					}
				}
			});
			window.getLeftPanel().navigateTo(tree);
			select(window.getLeftPanel(), "a.txt", "sub");
			run(window, ToolMenuController.pack);
			settle();
			// Checked after the dialog was answered, using the width the path field had while it
			// was open.
			assertTrue(fieldWidth[0] > 100, "archive name field squeezed: " + fieldWidth[0]);
			// The archive is named after the packed folder and written into it. Only a.txt and sub
			// are selected, so archives packed into the tree by earlier rounds are not packed
			// again.
			final Path packed = tree.resolve("tree." + types[i]);
			final Path out = Files.createDirectories(dir.resolve("packed-" + types[i]));
			// Index 1 is tar.gz, which tar unpacks; zip and 7z go back through 7z x.
			if (type == 1) {
				exec(out, "tar", "xzf", packed.toString());
			} else {
				exec(out, "7z", "x", packed.toString());
			}
			assertEquals(TREE, files(out), types[i]);
		}
	}

	/** A zip whose end cannot be written (a full disk when it is closed) is not packed, and the user is told. */
	@Test
	void packingFailsWhenTheArchiveCannotBeClosed() throws Exception {
		final PackContext files = new PackContext();
		files.add(tree.resolve("a.txt"));
		// File operations whose output streams close the real file and then fail, as a full disk
		// could when the zip's last records are flushed.
		final FileOperations fullDisk = new FileOperations(test.processEnv) {
			@Override
			public OutputStream openOutput(Path file) {
				return new FilterOutputStream(super.openOutput(file)) {
					@Override
					public void close() throws IOException {
						// Closing first releases the underlying file before the error is raised.
						super.close();
						throw new IOException("No space left on device");
					}
				};
			}
		};
		final StringBuilder shown = new StringBuilder();
		answer("Pack", "OK", shell -> shown.append(texts(shell)));
		// Progress and status text are dropped; only the false result and the dialog's text are
		// checked.
		assertFalse(new ZipPacker(files, new PackOptions() {
			public void setText(String text) {
			}

			public void setProgress(int done, int total) {
			}
		}, new PackErrorHandler(new DialogOptions(null))).writeArchive(dir.resolve("full.zip"), fullDisk, () -> false));
		assertTrue(shown.toString().contains("No space left on device"), shown.toString());
	}

	static void exec(Path folder, String... command) throws Exception {
		// Output is discarded so the tool cannot fill the pipe and stall waitFor. Any exit code
		// other than 0 fails the test, or fails setup when called from start().
		assertEquals(0, new ProcessBuilder(command).directory(folder.toFile()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	/** Opens the entry in the panel as a double click does. */
	static void open(FilePanel panel, String name) {
		select(panel, name);
		// open must report success for the selected entry.
		assertTrue(panel.open(panel.getCurrentEntry()), name);
	}

	/** Each file below folder by its relative path, with its text. */
	static Map<String, String> files(Path folder) throws Exception {
		final Map<String, String> files = new TreeMap<>();
		try (Stream<Path> walk = Files.walk(folder)) {
			// Casting the method reference to Iterable lets the walk be used in a for-each loop;
			// try-with-resources closes the walk. Keys use the system separator, which matches
			// TREE's sub/b.txt where that separator is /.
			for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				files.put(folder.relativize(file).toString(), Files.readString(file));
			}
		}
		return files;
	}
}
