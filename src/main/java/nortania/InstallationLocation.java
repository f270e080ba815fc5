package nortania;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The installation of the running program.
 */
public final class InstallationLocation {
	/**
	 * Same as {@link UpdateFiles#getInstallationDir()}: the folder the program was started from.
	 */
	@NotNull
	public static File get() {
		return UpdateFiles.getInstallationDir();
	}
}
