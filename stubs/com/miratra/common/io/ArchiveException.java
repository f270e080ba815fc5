// A small working replacement of the maker's I/O library (com.miratra.common.io), written from its
// callers: the failure of an external tool or archive operation.
package com.miratra.common.io;

import org.jetbrains.annotations.Nullable;

/**
 * An archive or external tool could not do its work, for example an unpacking program that exited
 * with an error. {@link com.miratra.util.io.ProcessException} is the kind that processes throw.
 */
public class ArchiveException extends Exception {
	public ArchiveException(@Nullable String message) {
		super(message);
	}

	public ArchiveException(@Nullable String message, @Nullable Throwable cause) {
		super(message, cause);
	}
}
