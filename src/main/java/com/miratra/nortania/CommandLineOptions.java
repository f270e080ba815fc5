package com.miratra.nortania;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.jetbrains.annotations.NotNull;

/**
 * The paths given on the command line: none opens the file manager, one the welcome dialog, two a
 * directory or file compare, three a file merge. They are also what a second start hands to the
 * running instance.
 */
public final class CommandLineOptions {
	private final List<File> files = new ArrayList<>();

	public CommandLineOptions() {
	}

	/**
	 * The options as the running instance receives them from {@link #toArguments()}.
	 */
	@NotNull
	public static CommandLineOptions fromArguments(@NotNull List<String> arguments) {
		final CommandLineOptions options = new CommandLineOptions();
		options.setFiles(arguments);
		return options;
	}

	public void register(@NotNull OptionParser parser) {
		parser.nonOptions("up to three files or directories, see above").ofType(File.class);
	}

	public void read(@NotNull OptionSet set) {
		final List<String> paths = new ArrayList<>();
		for (Object argument : set.nonOptionArguments()) {
			paths.add(String.valueOf(argument));
		}
		setFiles(paths);
	}

	/**
	 * The given paths, made absolute against the working directory.
	 */
	@NotNull
	public List<File> getFiles() {
		return Collections.unmodifiableList(files);
	}

	public int getFileCount() {
		return files.size();
	}

	@NotNull
	public List<String> toArguments() {
		final List<String> arguments = new ArrayList<>();
		for (File file : files) {
			arguments.add(file.getPath());
		}
		return arguments;
	}

	private void setFiles(@NotNull List<String> paths) {
		files.clear();
		for (String path : paths) {
			files.add(new File(path).getAbsoluteFile());
		}
	}
}
