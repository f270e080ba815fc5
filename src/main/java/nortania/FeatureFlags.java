package nortania;

import java.util.Locale;

import org.eclipse.swt.SWT;

/**
 * Platform facts that decide behaviour: operating system, word size, windowing toolkit and the
 * platform's dialog style.
 */
public final class FeatureFlags {
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isMacOS() {
        return isMac();
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isGtk() {
        return "gtk".equals(SWT.getPlatform());
    }

    /** True when the JVM is a 32-bit one. */
    public static boolean is32Bit() {
        final String model = System.getProperty("sun.arch.data.model");
        if (model != null) {
            return "32".equals(model);
        }
        final String arch = System.getProperty("os.arch", "");
        return !arch.contains("64");
    }

    /** A 64-bit JVM takes the 64-bit parts of an update. */
    public static boolean prefers64Bit() {
        return !is32Bit();
    }

    /**
     * The macOS dialog style: large message icons, wide message font, content dialogs without a
     * button bar.
     */
    public static boolean usesMacDialogStyle() {
        return isMac();
    }

    /** Builds from an app store handle updates and licences through the store. */
    public static boolean isStoreEdition() {
        return false;
    }

    /** Windows shell verbs (Open with, Print, ...) from the registry. */
    public static boolean supportsShellVerbs() {
        return isWindows();
    }

    /** Let SWT follow the system's dark or light theme (Windows only). */
    public static boolean useSystemTheme() {
        return isWindows();
    }

    /** Whether selected tree and table items keep their own foreground colour. */
    public static boolean showsSelectionColors() {
        return isMac();
    }

    /** GTK draws the focused selection with other styles, so the cell is measured again. */
    public static boolean remeasureOnFocusedSelection() {
        return isGtk();
    }
}
