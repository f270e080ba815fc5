// A small working replacement of the maker's I/O library (com.miratra.q.io), written from its
// callers: runs a command line and returns what it printed.
package com.miratra.q.io;

import java.util.List;

import com.miratra.common.io.Processes;
import com.miratra.util.io.ProcessException;
import org.jetbrains.annotations.NotNull;

import nortania.ProcessEnvironment;

public final class ProcessUtils {
	/**
	 * Same as {@link Processes#run(List, ProcessEnvironment)}.
	 */
	@NotNull
	public static String run(@NotNull List<String> command, @NotNull ProcessEnvironment environment) throws ProcessException {
		return Processes.run(command, environment);
	}
}
