package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * --help through the main (in a child JVM, as the texts are set once in a JVM): the usage text and the
 * option list, without a display.
 */
class HelpTest {
	@TempDir
	File home;

	@Test
	void helpPrintsUsageAndOptions() throws Exception {
		assertEquals(0, StartTest.exitCode(StartTest.start(home, "", List.of(), "--help")));
		final String text = StartTest.output(home);
		assertTrue(text.startsWith("Usage: nortania [OPTION]... [--] [FILE]..."), text);
		assertTrue(text.contains("File Merge       : <left-file> <right-file> <merge-file>"), text);
		assertTrue(text.contains("--write-default-theme-file"), text);
	}
}
