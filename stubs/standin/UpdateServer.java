// Stand-in for the maker's update server (the updateServerUrl setting points at it): serves on
// 127.0.0.1 the builds in the folder it is given, each a control file NAME.control (as
// nortania.AppBundle reads it) beside its content files. "/?build=N" answers the newest build above N
// (build, version, majorVersion, control) or nothing; "/NAME" serves that file.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public final class UpdateServer {
	/**
	 * Starts serving folder on a free port of 127.0.0.1; its URL is "http://127.0.0.1:PORT/".
	 */
	public static HttpServer start(File folder) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			final String name = exchange.getRequestURI().getPath().substring(1);
			final File file = new File(folder, name);
			byte[] body = new byte[0];
			int status = HttpURLConnection.HTTP_OK;
			if (name.isEmpty()) {
				body = answer(folder, exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			}
			else if (name.contains("/") || !file.isFile()) {
				status = HttpURLConnection.HTTP_NOT_FOUND;
			}
			else {
				body = Files.readAllBytes(file.toPath());
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String answer(File folder, String query) throws IOException {
		final Matcher requested = Pattern.compile("(^|&)build=(\\d+)").matcher(query != null ? query : "");
		int newest = requested.find() ? Integer.parseInt(requested.group(2)) : -1;
		String answer = "";
		final File[] files = folder.listFiles((dir, name) -> name.endsWith(".control"));
		for (File file : files != null ? files : new File[0]) {
			final Properties control = new Properties();
			try (InputStream stream = new FileInputStream(file)) {
				control.load(stream);
			}
			final int build = Integer.parseInt(control.getProperty("build", "-1").trim());
			if (build > newest) {
				newest = build;
				final String version = control.getProperty("version", "").trim();
				final Matcher major = Pattern.compile("^\\d+(\\.\\d+)?").matcher(version);
				answer = "build=" + build + "\nversion=" + version + "\nmajorVersion=" + (major.find() ? major.group() : version)
					+ "\ncontrol=" + file.getName() + "\n";
			}
		}
		return answer;
	}

	/**
	 * Serves the folder args[0] until the process is ended and prints its URL.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("http://127.0.0.1:" + start(new File(args[0])).getAddress().getPort() + "/");
	}
}
