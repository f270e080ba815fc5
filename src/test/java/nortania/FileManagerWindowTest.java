/*
 * Opens a full session on a temporary home for each test and waits for the left panel's table to
 * be laid out. It then drives the window through its actions as its menus would, checking listing
 * order, navigation history and what the dialogs change. After each test the exit action closes
 * the windows, and the test waits until the display is gone. The restart test closes and reopens
 * on the same home, so whatever the session saves there comes back.
 */
package nortania;

import static com.miratra.nortania.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.nortania.TestSession;

/**
 * Behind the licence check: the file manager window browses, navigates, keeps what the user set
 * across a restart, and its preferences and customize dialogs change the window.
 */
class FileManagerWindowTest {
	/**
	 * A new home per test, so the saved settings of one test never reach the next.
	 */
	@TempDir
	File home;

	private FileManagerWindow window;

	private FileManagerWindow open() throws Exception {
		final TestSession test = new TestSession(home);
		test.session.open(new CommandLineOptions());
		window = test.session.getMainWindow();
		window.setActivePanel(window.getLeftPanel());
		// Column 1 gets a width only once the table is laid out; until then, listing and column
		// checks could see a window that is not yet shown.
		assertTrue(pump(() -> window.getLeftPanel().getTable().getColumn(1).getWidth() > 0, 5000));
		return window;
	}

	private Path dir(String name) throws Exception {
		// createDirectories returns an existing folder as it is, so dir("a") can be called more
		// than once for the same path.
		return Files.createDirectories(home.toPath().resolve(name));
	}

	@AfterEach
	void closeAll() {
		// Taken before exit, because the shell is disposed by then.
		final Display display = window.getShell().getDisplay();
		run(window, ToolMenuController.exit);
		assertTrue(pump(display::isDisposed, 5000));
	}

	@Test
	void browseAndNavigate() throws Exception {
		final Path a = dir("a");
		Files.createDirectories(a.resolve("sub"));
		Files.write(a.resolve("f.txt"), new byte[5]);
		Files.write(a.resolve("g.txt"), new byte[1]);
		Files.write(a.resolve(".hidden"), new byte[3]);
		final FilePanel left = open().getLeftPanel();
		left.navigateTo(a);
		// The list starts with .., then folders, then files by name, where .hidden sorts before
		// letters. Hidden files are shown at first, and the showHidden toggle hides them.
		assertEquals(List.of("..", "sub", ".hidden", "f.txt", "g.txt"), names(left));
		run(window, ToolMenuController.showHidden);
		assertEquals(List.of("..", "sub", "f.txt", "g.txt"), names(left));
		// A click on the Size header sorts by size, putting g.txt (1 byte) before f.txt (5 bytes),
		// while .. and folders stay on top.
		left.getTable().getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("..", "sub", "g.txt", "f.txt"), names(left));
		// Row 0 is .., so row 1 is sub.
		left.getTable().setSelection(1);
		run(window, ToolMenuController.open);
		assertEquals(a.resolve("sub"), left.getRoot().getPath());
		// Back leads to a, forward returns to sub, and parent goes back to a with sub as the
		// current entry.
		run(window, ToolMenuController.goToPrev);
		assertEquals(a, left.getRoot().getPath());
		run(window, ToolMenuController.goToNext);
		run(window, ToolMenuController.goToParent);
		assertEquals(a, left.getRoot().getPath());
		assertEquals("sub", left.getCurrentEntry().getName());
		run(window, ToolMenuController.goTo);
		// goTo moves to the path field; Enter there navigates to the typed folder, which dir
		// creates first.
		left.getPathText().setText(dir("b").toString());
		left.getPathText().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(dir("b"), left.getRoot().getPath());
		// The second window's close action is invoked directly; only the first window must stay
		// registered.
		newWindow(window).getController().getActions().get(ToolMenuController.close).invoke();
		assertEquals(1, FileManagerWindow.getWindows().size());
	}

	@Test
	void whatTheUserSetSurvivesARestart() throws Exception {
		final Path a = dir("a");
		Files.write(a.resolve("big"), new byte[9]);
		Files.write(a.resolve("small"), new byte[1]);
		Files.write(a.resolve(".hidden"), new byte[1]);
		final Path otherA = dir("b/a");
		Files.write(otherA.resolve("big"), new byte[9]);
		Files.write(otherA.resolve("small"), new byte[1]);
		FilePanel left = open().getLeftPanel();
		left.navigateTo(a);
		// Sorts a by size and remembers that for this folder only; otherA, a different folder also
		// named a, must still list by name.
		left.getTable().getColumn(1).notifyListeners(SWT.Selection, new Event());
		run(window, ToolMenuController.rememberSortingForDir);
		run(window, ToolMenuController.showHidden);
		left.getTable().getColumn(2).setWidth(150);
		final Menu[] shown = new Menu[1];
		// The favorites menu pops up from the action, so a display filter catches it as the last
		// Menu shown.
		window.getShell().getDisplay().addFilter(SWT.Show, e -> shown[0] = e.widget instanceof Menu ? (Menu) e.widget : shown[0]);
		run(window, ToolMenuController.favorite);
		assertTrue(pump(() -> shown[0] != null, 5000));
		// Choosing its first item must add a to the favorites, as checked after the restart. The
		// menu is then hidden so it does not stay up across the close.
		shown[0].getItem(0).notifyListeners(SWT.Selection, new Event());
		shown[0].setVisible(false);
		left.navigateTo(otherA);
		assertEquals(List.of("..", "big", "small"), names(left));
		closeAll();

		// Same home, so the last folder, the column width, a's sorting (small, 1 byte, before big,
		// 9 bytes) and the hidden setting come back; .hidden stays out of the list.
		left = open().getLeftPanel();
		assertEquals(otherA, left.getRoot().getPath());
		assertEquals(150, left.getTable().getColumn(2).getWidth());
		left.navigateTo(a);
		assertEquals(List.of("..", "small", "big"), names(left));
		assertTrue(window.getComponents().getAppSettings().getRecentPaths().getPaths().containsAll(List.of(a, otherA)));
		assertEquals(List.of(a), window.getComponents().getNavigation().getFavorites().getPaths());
	}

	@Test
	void closingASecondWindowLeavesTheFirstWorking() throws Exception {
		open();
		final FileManagerWindow second = newWindow(window);
		run(second, ToolMenuController.close);
		assertTrue(pump(second.getShell()::isDisposed, 5000));
		// what every click and key does: the actions of the windows still open are asked again
		Action.refreshAll();
		// Any action on the remaining window must still run after the closed window's actions are
		// gone.
		run(window, ToolMenuController.select);
		assertEquals(1, FileManagerWindow.getWindows().size());
	}

	@Test
	void preferencesAndCustomizeChangeTheWindow() throws Exception {
		Files.createDirectories(dir("a").resolve("sub"));
		Files.write(dir("a").resolve("z.a"), new byte[1]);
		Files.write(dir("a").resolve("y.b"), new byte[1]);
		final FilePanel left = open().getLeftPanel();
		left.navigateTo(dir("a"));
		assertEquals("Size", left.getTable().getColumn(1).getText());
		final Table table = left.getTable();
		// the name column takes the width the other columns leave
		assertTrue(pump(() -> Stream.of(table.getColumns()).mapToInt(TableColumn::getWidth).sum() == table.getClientArea().width, 5000));
		// The width before any preference change, compared after each change.
		final int nameWidth = table.getColumn(0).getWidth();
		answer("Preferences", "OK", shell -> {
			for (Button button : controls(shell, Button.class)) {
				// & marks mnemonics, so it is dropped before matching the labels that begin with
				// Directories or Extension.
				if (button.getText().replace("&", "").matches("(Directories|Extension).*")) {
					button.setSelection(true);
				}
			}
		});
		run(window, ToolMenuController.preferences);
		assertTrue(pump(() -> names(left).contains("[sub]"), 5000));
		// Folders now show in brackets, and names lose their extensions, which move to column 1.
		assertEquals(List.of("..", "[sub]", "y", "z"), names(left));
		// Column 1 now sorts by extension, so z (a) comes before y (b).
		left.getTable().getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("..", "[sub]", "z", "y"), names(left));
		assertEquals("a", left.getTable().getItem(2).getText(1));
		// narrower for the Ext column (GTK tells 0 while it lays the columns out again)
		assertTrue(pump(() -> table.getColumn(0).getWidth() > 0 && table.getColumn(0).getWidth() < nameWidth, 5000));
		answer("Preferences", "OK", shell -> controls(shell, Button.class).stream()
			.filter(button -> button.getText().replace("&", "").startsWith("Extension")).forEach(button -> button.setSelection(false)));
		run(window, ToolMenuController.preferences);
		// With Extension off again, the full names return and the name column gets its old width
		// back.
		assertTrue(pump(() -> names(left).contains("y.b"), 5000));
		assertEquals(List.of("..", "[sub]", "y.b", "z.a"), names(left));
		assertTrue(pump(() -> table.getColumn(0).getWidth() == nameWidth, 5000));

		answer("Customize", "OK", shell -> {
			for (Control control : controls(shell)) {
				if (control instanceof Table) {
					for (TableItem item : ((Table) control).getItems()) {
						// Selects the Go To action's row; the Ctrl+J key down on the text field is
						// then taken as its new shortcut.
						if (item.getText().equals("Go > Go To...")) {
							((Table) control).setSelection(item);
						}
					}
				} else if (control instanceof Text) {
					final Event key = new Event();
					key.keyCode = 'j';
					key.stateMask = SWT.CTRL;
					control.notifyListeners(SWT.KeyDown, key);
				}
			}
		});
		run(window, ToolMenuController.customize);
		// Menu bar item 2 is expected to be Go, with Go To as its first item carrying the new
		// accelerator.
		final MenuItem go = window.getShell().getMenuBar().getItem(2);
		assertEquals(SWT.CTRL | 'j', go.getMenu().getItem(0).getAccelerator());
	}
}
