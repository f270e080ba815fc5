package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * --help through the main: the usage text and the option list, without a display.
 */
class HelpTest {
	@TempDir
	File home;

	@Test
	void helpPrintsUsageAndOptions() {
		final String oldHome = System.getProperty("user.home");
		final PrintStream oldOut = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setProperty("user.home", home.getAbsolutePath());
		System.setOut(new PrintStream(out, true));
		try {
			NortaNiaApp.main(new String[] {"--help"});
		} finally {
			System.setOut(oldOut);
			System.setProperty("user.home", oldHome);
		}
		final String text = out.toString();
		assertTrue(text.startsWith("Usage: nortania [OPTION]... [--] [FILE]..."), text);
		assertTrue(text.contains("File Merge       : <left-file> <right-file> <merge-file>"), text);
		assertTrue(text.contains("--write-default-theme-file"), text);
	}
}
