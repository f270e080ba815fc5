package com.miratra.nortania;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.miratra.sc.application.ApplicationContext;

import nortania.Action;
import nortania.AppInfo;
import nortania.CacheFactory;
import nortania.Caches;
import nortania.DefaultLicenseCheck;
import nortania.DefaultProcessEnvironment;
import nortania.DialogFactory;
import nortania.DisplayResources;
import nortania.EntryInfo;
import nortania.FileManagerWindow;
import nortania.FilePanel;
import nortania.ImageRegistry;
import nortania.InternalException;
import nortania.LicenseCallback;
import nortania.LicenseManager;
import nortania.LicenseManagerFactory;
import nortania.ProcessEnvironment;
import nortania.SwtBootstrap;
import nortania.TaskExecution;
import nortania.ToolId;
import nortania.ToolMenuController;

/**
 * Test fixture: creates the Session with the real classes, as NortaNiaApp.startApp does behind the
 * licence check, in a home folder of the test's own; plus what stands in for a user: the event pump,
 * selections, actions run as from their menus and the answers to the windows they open.
 */
public final class TestSession {
	private static final Deque<Answer> answers = new ArrayDeque<>();
	/** The display the answers are polled on, or null. */
	private static Display answering;
	/** The answer given up on, for settle() to tell. */
	private static Answer dropped;

	public final File home;
	public final ApplicationContext appContext;
	public final Settings settings;
	public final ProcessEnvironment processEnv;
	public final Display display;
	public final Session session;

	public TestSession(File home) throws Exception {
		this.home = home;
		answers.clear();
		dropped = null;
		System.setProperty("user.home", home.getAbsolutePath());
		try {
			// names the application (so its settings folder) and sets the texts, as the start does
			new NortaNiaApp(new String[0]);
		} catch (InternalException textsSetBefore) {
			// the texts are set once in a JVM; the name is set all the same
		}
		// a test that closed its last window left the display's disposal queued: it happens first
		for (Display current = Display.getCurrent(); current != null && !current.isDisposed() && current.readAndDispatch();) {
		}
		display = display();
		appContext = ApplicationContext.create(AppInfo.getInstance().getSettingsDirName(), ApplicationContext.getDefaultConfigDir());
		appContext.getSettingsDir().mkdirs();
		final LicenseManager licenseManager = LicenseManagerFactory.create(appContext.getDataDir(), AppInfo.getInstance());
		licenseManager.setSettingsDir(appContext.getSettingsDir());
		processEnv = new DefaultProcessEnvironment();
		TaskExecution.install(processEnv::execute);
		final TreeSet<String> cacheNames = new TreeSet<>();
		settings = new Settings(cacheNames, appContext);
		final Caches caches = CacheFactory.create(settings.getCacheSettings());
		final DialogFactory dialogFactory = new DialogFactory("http://127.0.0.1:9/licenses", licenseManager,
			settings.getPreferences().getLicenseInfo(), settings.getPreferences().getNetworkSettings(), processEnv,
			settings.getPreferences().getSyncSetup(), new LicenseCallback(licenseManager), AppInfo.getInstance(),
			new DefaultLicenseCheck(licenseManager));
		final Path tempFolder = Files.createTempDirectory(home.toPath(), "nortania-");
		session = new Session(appContext, licenseManager, dialogFactory, new DefaultLicenseCheck(licenseManager), settings, caches,
			null, tempFolder, display, processEnv);
	}

	/** The one display of the test thread, created as the start creates it. */
	public static Display display() {
		final Display current = Display.getCurrent();
		if (current != null && !current.isDisposed()) {
			return current;
		}
		final Display display = SwtBootstrap.createDisplay("nortania", null);
		DisplayResources.init(display);
		ImageRegistry.load();
		return display;
	}

	/** Runs the event loop until the condition holds; false when it did not within the time. */
	public static boolean pump(BooleanSupplier condition, long millis) {
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return true;
	}

	/**
	 * Once a window titled title with a button labeled label shows on top, and the answers asked before
	 * are given, does there what a user does, then presses that button unless this ended the window.
	 * After about ten seconds without such a window, every window but the file managers' is closed
	 * (which ends any dialog) and settle() fails.
	 */
	public static void answer(String title, String label, Consumer<Shell> user) {
		final Display display = Display.getCurrent();
		answers.add(new Answer(title, label, user));
		if (answering != display) {
			answering = display;
			poll(display, 0);
		}
	}

	/** Answers the window titled title: types typed into its fields in order, then presses its button labeled label. */
	public static void pressWhenOpen(String title, String label, String... typed) {
		answer(title, label, shell -> type(shell, typed));
	}

	private static void poll(Display display, int idle) {
		display.timerExec(50, () -> {
			final Answer next = answers.peek();
			if (next == null) {
				answering = null;
				return;
			}
			final Shell shell = Stream.of(display.getShells()).filter(s -> s.isVisible() && s.getText().equals(next.title())
				&& Stream.of(s.getShells()).noneMatch(Shell::isVisible) && button(s, next.label()) != null).findFirst().orElse(null);
			if (shell != null) {
				answers.poll();
				// polled on first: the answer may open a dialog whose event loop holds it
				poll(display, 0);
				next.user().accept(shell);
				if (!shell.isDisposed()) {
					press(shell, next.label());
				}
			} else if (idle < 200) {
				poll(display, idle + 1);
			} else {
				dropped = next;
				answers.clear();
				answering = null;
				closeWindows(display);
			}
		});
	}

	/**
	 * Waits until every answer asked is given and no window shows but the file managers'; when not so
	 * within ten seconds, fails, closing those windows and dropping the answers.
	 */
	public static void settle() {
		final Display display = Display.getCurrent();
		pump(() -> answers.isEmpty() && openWindows(display).isEmpty(), 10000);
		final List<Answer> notAnswered = new ArrayList<>(answers);
		if (dropped != null) {
			notAnswered.add(dropped);
		}
		final List<String> open = openWindows(display);
		answers.clear();
		dropped = null;
		if (!notAnswered.isEmpty() || !open.isEmpty()) {
			closeWindows(display);
			throw new AssertionError("not answered: " + notAnswered + ", left open: " + open);
		}
	}

	/**
	 * Runs the window's action id as its menu item does. A run still held after ten seconds, by a
	 * window no answer is for, fails: every window but the file managers' is closed, the answers dropped.
	 */
	public static void run(FileManagerWindow window, ToolId id) {
		final Display display = window.getShell().getDisplay();
		final List<String> holding = new ArrayList<>();
		final Runnable watchdog = () -> {
			holding.addAll(openWindows(display));
			closeWindows(display);
		};
		display.timerExec(10000, watchdog);
		final Action action = window.getController().getActions().get(id);
		action.updateEnabledState();
		action.invoke();
		if (!display.isDisposed()) {
			display.timerExec(-1, watchdog);
		}
		if (!holding.isEmpty()) {
			answers.clear();
			dropped = null;
			throw new AssertionError(id + " held by " + holding);
		}
	}

	/** The window New Window opens from window. */
	public static FileManagerWindow newWindow(FileManagerWindow window) {
		run(window, ToolMenuController.newWindow);
		return FileManagerWindow.getWindows().stream().filter(other -> other != window).findFirst().orElseThrow();
	}

	/** Selects the entries of panel named names (none: clears the selection) and makes it the active panel, as clicks would. */
	public static void select(FilePanel panel, String... names) {
		final Table table = panel.getTable();
		table.notifyListeners(SWT.FocusIn, new Event());
		table.deselectAll();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (List.of(names).contains(((EntryInfo) table.getItem(i).getData()).getName())) {
				table.select(i);
			}
		}
		table.notifyListeners(SWT.Selection, new Event());
	}

	/** The names panel lists, in its order. */
	public static List<String> names(FilePanel panel) {
		return Stream.of(panel.getTable().getItems()).map(item -> item.getText(0)).toList();
	}

	/** Presses shell's button labeled label, as a click does. */
	public static void press(Shell shell, String label) {
		final Button button = button(shell, label);
		if (button == null) {
			throw new AssertionError("no button " + label + " in " + shell.getText());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(Shell shell, String label) {
		return controls(shell, Button.class).stream().filter(button -> label.equals(button.getText().replace("&", ""))).findFirst().orElse(null);
	}

	/** Types texts into shell's editable text fields and combos, in order. */
	public static void type(Shell shell, String... texts) {
		final List<Control> fields = controls(shell).stream()
			.filter(control -> (control instanceof Text || control instanceof Combo) && (control.getStyle() & SWT.READ_ONLY) == 0).toList();
		for (int i = 0; i < texts.length; i++) {
			if (fields.get(i) instanceof Text text) {
				text.setText(texts[i]);
			} else {
				((Combo) fields.get(i)).setText(texts[i]);
			}
		}
	}

	/** What shell shows: its labels, texts and table rows (cells split by a space), a line each. */
	public static String texts(Shell shell) {
		final StringBuilder texts = new StringBuilder();
		for (final Control control : controls(shell)) {
			if (control instanceof Label label) {
				texts.append(label.getText()).append('\n');
			} else if (control instanceof Text text) {
				texts.append(text.getText()).append('\n');
			} else if (control instanceof Table table) {
				for (final TableItem item : table.getItems()) {
					for (int i = 0; i < Math.max(1, table.getColumnCount()); i++) {
						texts.append(i == 0 ? "" : " ").append(item.getText(i));
					}
					texts.append('\n');
				}
			}
		}
		return texts.toString();
	}

	/** The newest window whose title starts with title, once it shows; fails after five seconds. */
	public static Shell shown(String title) {
		final Shell[] found = new Shell[1];
		if (!pump(() -> (found[0] = Stream.of(Display.getCurrent().getShells()).filter(s -> s.isVisible() && s.getText().startsWith(title))
			.reduce((older, newer) -> newer).orElse(null)) != null, 5000)) {
			throw new AssertionError("no window " + title);
		}
		return found[0];
	}

	/** Every control below parent, depth first. */
	public static List<Control> controls(Composite parent) {
		return controls(parent, Control.class);
	}

	/** Every control of type below parent, depth first. */
	public static <T> List<T> controls(Composite parent, Class<T> type) {
		final List<T> into = new ArrayList<>();
		for (final Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				into.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				into.addAll(controls(composite, type));
			}
		}
		return into;
	}

	private record Answer(String title, String label, Consumer<Shell> user) {
		@Override
		public String toString() {
			return "window " + title + " with " + label;
		}
	}

	private static boolean isFileManager(Shell shell) {
		return FileManagerWindow.getWindows().stream().anyMatch(window -> window.getShell() == shell);
	}

	/** The titles of the windows that show, but the file managers'. */
	private static List<String> openWindows(Display display) {
		return Stream.of(display.getShells()).filter(shell -> shell.isVisible() && !isFileManager(shell)).map(Shell::getText).toList();
	}

	/** Closes every window but the file managers', which ends any dialog. */
	private static void closeWindows(Display display) {
		Stream.of(display.getShells()).filter(shell -> !isFileManager(shell)).forEach(Shell::dispose);
	}
}
