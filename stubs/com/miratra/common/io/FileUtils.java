// A small working replacement of the maker's I/O library (com.miratra.common.io), written from its
// callers: file copying, listing, deleting and temp file helpers on java.io.File.
package com.miratra.common.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import nortania.NamedLogger;

/**
 * File helpers. {@link com.miratra.q.io.FileUtils} is the same class under the other library's
 * name.
 */
public class FileUtils {
	/**
	 * Copies source to target, replacing target, and keeps the last-modified time.
	 */
	public static void copyFile(@NotNull File source, @NotNull File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	/**
	 * Copies source into the directory target under its own name; when target is no directory,
	 * source is copied to the file target.
	 */
	public static void copyInto(@NotNull File source, @NotNull File target) throws IOException {
		copyFile(source, target.isDirectory() ? new File(target, source.getName()) : target);
	}

	/**
	 * Creates the directory with its missing parents; an existing directory is fine.
	 */
	public static void createDirectories(@NotNull File directory) throws IOException {
		Files.createDirectories(directory.toPath());
	}

	/**
	 * Creates a new empty file in directory whose name is prefix, a unique number and suffix.
	 */
	@NotNull
	public static File createTempFile(@NotNull String prefix, @NotNull String suffix, @NotNull File directory) throws IOException {
		return File.createTempFile(prefix, suffix, directory);
	}

	/**
	 * Deletes the file, or the directory with everything below it. A missing file is fine; a file
	 * that stays throws.
	 */
	public static void delete(@NotNull File file) throws IOException {
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			for (File child : listFiles(file)) {
				delete(child);
			}
		}
		if (!file.delete() && file.exists()) {
			throw new IOException("Could not delete '" + file.getAbsolutePath() + "'.");
		}
	}

	/**
	 * Like {@link #delete(File)}, but a failure leaves what could not be deleted without a word.
	 */
	public static void deleteQuietly(@NotNull File file) {
		try {
			delete(file);
		}
		catch (IOException ignored) {
			// best effort
		}
	}

	/**
	 * The children of directory, sorted by name; empty for a file or a missing directory.
	 */
	@NotNull
	public static List<File> listFiles(@NotNull File directory) {
		final File[] children = directory.listFiles();
		if (children == null) {
			return new ArrayList<>();
		}
		Arrays.sort(children);
		return new ArrayList<>(Arrays.asList(children));
	}

	/**
	 * The children of directory, and with recursive also everything below them, parents first.
	 */
	@NotNull
	public static List<File> listFiles(@NotNull File directory, boolean recursive) {
		return listFiles(directory, recursive ? Integer.MAX_VALUE : 1);
	}

	/**
	 * Everything below directory down to depth levels (1 lists only the children), parents first.
	 */
	@NotNull
	public static List<File> listFiles(@NotNull File directory, int depth) {
		final List<File> files = new ArrayList<>();
		if (depth <= 0) {
			return files;
		}
		for (File child : listFiles(directory)) {
			files.add(child);
			if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
				files.addAll(listFiles(child, depth - 1));
			}
		}
		return files;
	}

	/**
	 * Reads the stream to its end.
	 */
	@NotNull
	public static byte[] readFully(@NotNull InputStream stream) throws IOException {
		return stream.readAllBytes();
	}

	/**
	 * Whether text holds characters outside ASCII, which a Windows batch file only reads correctly
	 * in the UTF-8 code page.
	 */
	public static boolean needsUnicode(@NotNull String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 127) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs the command line and working directory the builder is about to start.
	 */
	public static void logCommand(@NotNull ProcessBuilder builder, @NotNull NamedLogger logger) {
		logger.info("Executing [" + (builder.directory() != null ? builder.directory() : new File("").getAbsoluteFile()) + "] "
			+ String.join(" ", builder.command()));
	}
}
