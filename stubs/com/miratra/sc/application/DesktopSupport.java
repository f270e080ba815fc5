// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: hands URLs to the desktop (xdg-open, or the command that
// -DdesktopOpener names; open, the Windows shell).
package com.miratra.sc.application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class DesktopSupport {
	private DesktopSupport() {
	}

	@NotNull
	public static DesktopSupport get(@NotNull ApplicationContext context) {
		return new DesktopSupport();
	}

	/**
	 * Opens the URL in the user's browser. The desktop's opener is started and not waited for.
	 */
	public static void browse(@NotNull String url) throws IOException {
		start(url);
	}

	public void openUrl(@NotNull String url) throws IOException {
		start(url);
	}

	private static void start(@NotNull String target) throws IOException {
		final String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		final List<String> command = new ArrayList<>();
		if (os.startsWith("windows")) {
			command.add("rundll32");
			command.add("url.dll,FileProtocolHandler");
		}
		else if (os.startsWith("mac")) {
			command.add("/usr/bin/open");
		}
		else {
			command.add(System.getProperty("desktopOpener", "xdg-open"));
		}
		command.add(target);
		new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}
}
