package com.miratra.nortania;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.miratra.sc.application.ApplicationContext;

import nortania.AppInfo;
import nortania.CacheFactory;
import nortania.Caches;
import nortania.DefaultLicenseCheck;
import nortania.DefaultProcessEnvironment;
import nortania.DialogFactory;
import nortania.DisplayResources;
import nortania.ImageRegistry;
import nortania.InternalException;
import nortania.LicenseCallback;
import nortania.LicenseManager;
import nortania.LicenseManagerFactory;
import nortania.ProcessEnvironment;
import nortania.SwtBootstrap;
import nortania.TaskExecution;

/**
 * Test fixture: creates the Session with the real classes, as NortaNiaApp.startApp does behind the
 * licence check, in a home folder of the test's own; plus the event pump and the button presses that
 * stand in for a user.
 */
public final class TestSession {
	public final File home;
	public final ApplicationContext appContext;
	public final Settings settings;
	public final ProcessEnvironment processEnv;
	public final Display display;
	public final Session session;

	public TestSession(File home) throws Exception {
		this.home = home;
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
	 * Once a window titled title shows, presses its button labeled label, as a click would; gives
	 * up after about ten seconds by closing every window, which ends any dialog.
	 */
	public static void pressWhenOpen(Display display, String title, String label) {
		pressWhenOpen(display, title, label, 100);
	}

	private static void pressWhenOpen(Display display, String title, String label, int tries) {
		display.timerExec(100, () -> {
			for (final Shell shell : display.getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					for (final Control control : controls(shell)) {
						if (control instanceof Button && label.equals(((Button) control).getText().replace("&", ""))) {
							display.asyncExec(() -> control.notifyListeners(SWT.Selection, new Event()));
							return;
						}
					}
				}
			}
			if (tries > 0) {
				pressWhenOpen(display, title, label, tries - 1);
			} else {
				for (final Shell shell : display.getShells()) {
					shell.dispose();
				}
			}
		});
	}

	/** Every control below parent, depth first. */
	public static List<Control> controls(Composite parent) {
		final List<Control> into = new ArrayList<>();
		for (final Control child : parent.getChildren()) {
			into.add(child);
			if (child instanceof Composite) {
				into.addAll(controls((Composite) child));
			}
		}
		return into;
	}
}
