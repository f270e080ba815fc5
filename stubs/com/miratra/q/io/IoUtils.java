// A small working replacement of the maker's I/O library (com.miratra.q.io), written from its
// callers: stream helpers.
package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public final class IoUtils {
	/**
	 * Reads the stream to its end as text in the named charset.
	 */
	@NotNull
	public static String readString(@NotNull InputStream stream, @NotNull String charsetName) throws IOException {
		return new String(stream.readAllBytes(), Charset.forName(charsetName));
	}
}
