package nortania;

import java.io.File;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import org.jetbrains.annotations.NotNull;

/**
 * Tells network shares from local drives (Windows).
 */
public final class NetworkShares {
    /**
     * True for UNC paths and for drives whose type is remote.
     */
    public static boolean isNetworkShare(@NotNull File file) {
        final String path = file.getAbsolutePath();
        if (path.startsWith("\\\\")) {
            return true;
        }
        if (!FeatureFlags.isWindows() || path.length() < 2 || path.charAt(1) != ':') {
            return false;
        }
        return Kernel32.INSTANCE.GetDriveType(path.substring(0, 2) + "\\") == WinBase.DRIVE_REMOTE;
    }
}
