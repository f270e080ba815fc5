// A small working replacement of the maker's I/O library (com.miratra.q.io), written from its
// callers: a reference to a file that a message is about.
package com.miratra.q.io;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A file a message dialog names; its text is the absolute path.
 */
public final class Q {
	private final File file;

	public Q(@NotNull File file) {
		this.file = file.getAbsoluteFile();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Q && file.equals(((Q)other).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
