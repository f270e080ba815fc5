// A small working replacement of the maker's I/O library (com.miratra.common.io), written from its
// callers: creation of uniquely named files.
package com.miratra.common.io;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TempFiles {
	/**
	 * Same as {@link FileUtils#createTempFile(String, String, File)}.
	 */
	@NotNull
	public static File create(@NotNull String prefix, @NotNull String suffix, @NotNull File directory) throws IOException {
		return FileUtils.createTempFile(prefix, suffix, directory);
	}
}
