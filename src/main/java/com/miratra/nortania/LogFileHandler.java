/*
 * publish() formats a record on the caller's thread and queues the text under the handler's lock.
 * It schedules writePending() on the process executor only when no write is already scheduled, and
 * writePending() drains the queue and appends it to the current file. flush() drains on the
 * calling thread, and close() drains and then drops the file, after which records are discarded.
 * open() must come first: until then the file is null and publish() drops records.
 */
package com.miratra.nortania;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.ProcessEnvironment;

/**
 * Writes the log to a file in the settings directory. Records are formatted at once and written
 * in the background, so logging never waits for the disk. A log file bigger than 1 MB at open is
 * kept as NAME.old and a new one is started.
 */
public final class LogFileHandler extends Handler {
	/**
	 * Compared with >, so a file of exactly 1,048,576 bytes is kept while one of 1,048,577 bytes
	 * is moved aside, replacing any earlier .old file.
	 */
	private static final long MAX_SIZE_AT_OPEN = 1024 * 1024;

	private final ProcessEnvironment processEnv;
	private final List<String> pending = new ArrayList<>();
	@Nullable
	private File file;
	/**
	 * True from scheduling a write until writePending takes the queue. Publishes in between only
	 * append to pending.
	 */
	private boolean writing;

	LogFileHandler(@NotNull NortaNiaApp app, @NotNull ProcessEnvironment processEnv) {
		this.processEnv = processEnv;
		setFormatter(new SimpleFormatter());
	}

	/**
	 * Starts writing to the file.
	 */
	public synchronized void open(@NotNull File file) throws IOException {
		// getAbsoluteFile comes first so that a bare file name still has a parent directory to
		// create.
		Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
		if (file.isFile() && file.length() > MAX_SIZE_AT_OPEN) {
			Files.move(file.toPath(), new File(file.getPath() + ".old").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		this.file = file;
	}

	@Nullable
	public synchronized File getFile() {
		return file;
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		final String text = getFormatter().format(record);
		synchronized (this) {
			if (file == null) {
				return;
			}
			pending.add(text);
			if (writing) {
				return;
			}
			writing = true;
		}
		processEnv.execute(this::writePending);
	}

	@Override
	public void flush() {
		writePending();
	}

	@Override
	public void close() {
		flush();
		synchronized (this) {
			file = null;
		}
	}

	private void writePending() {
		final List<String> texts;
		final File target;
		synchronized (this) {
			texts = new ArrayList<>(pending);
			pending.clear();
			target = file;
			// Cleared while still holding the lock, so a publish after this point schedules a new
			// write for what it adds.
			writing = false;
		}
		if (target == null || texts.isEmpty()) {
			return;
		}
		// A class-wide lock, so appends made by different tasks or handler instances do not
		// interleave in a file.
		synchronized (LogFileHandler.class) {
			try (Writer writer = Files.newBufferedWriter(target.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
				for (String text : texts) {
					writer.write(text);
				}
			}
			catch (IOException e) {
				// Failures go to the handler's ErrorManager, and the texts of that batch are lost,
				// not requeued.
				reportError("Could not write " + target, e, java.util.logging.ErrorManager.WRITE_FAILURE);
			}
		}
	}
}
