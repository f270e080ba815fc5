// A small working replacement of the maker's SWT Windows library (com.miratra.q.swt.win), written
// from its callers: starts a program through the Windows shell (Shell32 ShellExecute via JNA).
package com.miratra.q.swt.win;

import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Windows only. ShellExecute returns a value above 32 when the program was started; anything else
 * (including a declined elevation prompt for the "runas" verb) is a failure.
 */
public final class ShellExecute64 {
	/**
	 * Opens file with its default verb; true when it was started.
	 */
	public static boolean shellExecute(@NotNull String file, @Nullable String parameters, @Nullable String directory) {
		return shellExecute(file, parameters, directory, null);
	}

	/**
	 * Starts file with the given verb ("open", "runas" to ask for elevation, null for the default);
	 * true when it was started.
	 */
	public static boolean shellExecute(@NotNull String file, @Nullable String parameters, @Nullable String directory, @Nullable String verb) {
		final WinDef.INT_PTR result = Shell32.INSTANCE.ShellExecute(null, verb, file, parameters, directory, WinUser.SW_SHOWNORMAL);
		return result != null && result.longValue() > 32;
	}
}
