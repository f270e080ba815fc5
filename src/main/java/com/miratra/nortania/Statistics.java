/*
 * send() builds a GET address on the calling thread from fixed fields, the record's values and the
 * extra parameters. It then sends the request on the process executor and only logs the outcome at
 * debug level. prepare() optionally adds system properties to a record before it is sent.
 */
package com.miratra.nortania;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import nortania.AppInfo;
import nortania.Environment;
import nortania.NamedLogger;
import nortania.LoggerFactory;
import nortania.ProcessEnvironment;
import nortania.StatisticsRecord;

/**
 * Sends usage reports to the statistics server. The server address is the Environment property
 * statisticsServerUrl.
 */
final class Statistics {
	private static final NamedLogger LOG = LoggerFactory.getLogger("statistics");

	private final ProcessEnvironment processEnv;

	Statistics(@NotNull ProcessEnvironment processEnv) {
		this.processEnv = processEnv;
	}

	/**
	 * With details, adds the system description to the record (development builds only).
	 */
	void prepare(boolean details, @NotNull StatisticsRecord record) {
		if (details) {
			record.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version"));
			record.put("arch", System.getProperty("os.arch"));
			record.put("java", System.getProperty("java.version"));
		}
	}

	/**
	 * Sends the record with the parameters in the background.
	 */
	void send(@NotNull File installDir, @NotNull StatisticsRecord record, @NotNull Map<String, String> parameters) {
		// Insertion order sets the query order. A later putAll with an existing key replaces the
		// value but keeps the key's first position, so a parameter named version overrides the
		// program version in second place.
		final Map<String, String> query = new LinkedHashMap<>();
		query.put("key", String.valueOf(record.getKey()));
		query.put("version", AppInfo.getInstance().getVersion());
		// Only the last name of the folder is sent, not its path.
		query.put("install", installDir.getName());
		query.putAll(record.getValues());
		query.putAll(parameters);
		final StringBuilder url = new StringBuilder(Environment.getString("statisticsServerUrl", "https://www.vendor.example/api/statistics"));
		// A base address that already has a query gets & before the first pair: base?a=1 becomes
		// base?a=1&key=...
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : query.entrySet()) {
			// Keys and values are form-encoded as UTF-8, so a space becomes + and & becomes %26.
			// String.valueOf turns a null value into the text null.
			url.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
			separator = '&';
		}
		processEnv.execute(() -> {
			try {
				// A new client is made for each send, and connecting gives up after 10 seconds.
				final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
				final HttpResponse<Void> response = client.send(HttpRequest.newBuilder(URI.create(url.toString())).GET().build(),
					HttpResponse.BodyHandlers.discarding());
				LOG.debug("Statistics sent, status " + response.statusCode());
			} catch (IOException | IllegalArgumentException e) {
				LOG.debug("Failed to send statistics: " + e.getMessage());
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the executor thread still sees the interrupt.
				Thread.currentThread().interrupt();
			}
		});
	}
}
