// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: turns logged internal errors into bug reports.
package com.miratra.sc.application;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.jetbrains.annotations.NotNull;

import nortania.NamedLogger;
import nortania.LoggerFactory;
import nortania.ProcessEnvironment;

/**
 * Listens on the root logger: every error logged with an exception becomes a report (version,
 * Java, OS, message and stack trace). While sending is switched on (the user's choice), each
 * report is posted to the bug report URL in the background.
 */
public final class BugReporter extends Handler {
	private static volatile boolean sendReports;
	private static BugReporter installed;

	private final String version;
	private final int expirationDays;
	private final String url;
	private final ProcessEnvironment processEnv;
	private final boolean dryRun;

	private BugReporter(String version, int expirationDays, String url, ProcessEnvironment processEnv, boolean dryRun) {
		this.version = version;
		this.expirationDays = expirationDays;
		this.url = url;
		this.processEnv = processEnv;
		this.dryRun = dryRun;
	}

	/**
	 * Adds the reporter to the given logger, replacing one installed before. With dryRun nothing
	 * is ever sent.
	 */
	public static synchronized void install(@NotNull String version, int expirationDays, @NotNull NamedLogger logger, @NotNull String url,
		@NotNull ProcessEnvironment processEnv, boolean dryRun) {
		if (installed != null) {
			logger.removeHandler(installed);
		}
		installed = new BugReporter(version, expirationDays, url, processEnv, dryRun);
		logger.addHandler(installed);
	}

	/**
	 * The user's choice whether reports are sent.
	 */
	public static void setSendReports(boolean send) {
		sendReports = send;
	}

	@Override
	public void publish(LogRecord record) {
		if (record.getThrown() == null || record.getLevel().intValue() < Level.SEVERE.intValue()) {
			return;
		}

		final StringWriter text = new StringWriter();
		final PrintWriter writer = new PrintWriter(text);
		writer.println("Version: " + version + (expirationDays > 0 ? " (expires " + expirationDays + " days after build)" : ""));
		writer.println("Java: " + System.getProperty("java.version") + ", OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
		writer.println("Logger: " + record.getLoggerName());
		writer.println("Message: " + record.getMessage());
		record.getThrown().printStackTrace(writer);
		writer.flush();
		final String report = text.toString();

		if (sendReports && !dryRun) {
			processEnv.execute(() -> send(report));
		}
	}

	/**
	 * Files a report made elsewhere (the updater's failures, through nortania.ErrorReporter): sent
	 * like the others while sending is switched on. Dropped while no reporter is installed.
	 */
	public static void report(@NotNull String report) {
		final BugReporter reporter;
		synchronized (BugReporter.class) {
			reporter = installed;
		}
		if (reporter == null) {
			return;
		}
		if (sendReports && !reporter.dryRun) {
			reporter.processEnv.execute(() -> reporter.send(report));
		}
	}

	private void send(String report) {
		try {
			final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10_000);
			connection.setReadTimeout(10_000);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(report.getBytes(StandardCharsets.UTF_8));
			}
			final int code = connection.getResponseCode();
			LoggerFactory.getLogger("bugreport").info("bug report sent, response " + code);
		}
		catch (IOException | RuntimeException e) {
			// logged without the exception, so the failure does not become a report itself
			LoggerFactory.getLogger("bugreport").warn("bug report could not be sent: " + e);
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
