// A small working replacement of the maker's I/O library (com.miratra.common.io), written from its
// callers: runs a command line and returns what it printed.
package com.miratra.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.miratra.util.io.ProcessException;
import org.jetbrains.annotations.NotNull;

import nortania.ProcessEnvironment;

public final class Processes {
	/**
	 * Runs the command with closed input and waits for it. Standard output and standard error are
	 * read together, in the background through environment, and returned when the command exits with
	 * 0. Any other exit code, a failed start or an interruption becomes a ProcessException; for an
	 * exit code its message holds the output.
	 */
	@NotNull
	public static String run(@NotNull List<String> command, @NotNull ProcessEnvironment environment) throws ProcessException {
		final Process process;
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getOutputStream().close();
		}
		catch (IOException e) {
			throw new ProcessException("Could not start '" + command.get(0) + "': " + e.getMessage(), e);
		}

		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final CountDownLatch outputRead = new CountDownLatch(1);
		environment.execute(() -> {
			try (InputStream stream = process.getInputStream()) {
				stream.transferTo(output);
			}
			catch (IOException ignored) {
				// the process ended or was destroyed; what was read so far is kept
			}
			finally {
				outputRead.countDown();
			}
		});

		final int exitCode;
		try {
			exitCode = process.waitFor();
			outputRead.await();
		}
		catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new ProcessException("Interrupted while waiting for '" + command.get(0) + "'", e);
		}

		final String text = output.toString(Charset.defaultCharset());
		if (exitCode != 0) {
			throw new ProcessException("'" + String.join(" ", command) + "' returned " + exitCode + (text.isBlank() ? "" : ": " + text.trim()));
		}
		return text;
	}
}
