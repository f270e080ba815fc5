/*
 * Passes commands from a second start to the running instance over a loopback socket. start binds
 * an ephemeral port, records it in the port file and runs serve on the process environment; serve
 * accepts connections until stop and answers each one on its own task. answer reads the command
 * line and the argument lines up to an empty line, dispatches to the Handler registered for that
 * command and writes back one line. send is the client side of the same exchange. Handlers live in
 * a concurrent map, so they may be added after start while connections are being answered.
 */
package nortania;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets a second start talk to the running instance. The server listens on 127.0.0.1 only; its
 * port is written to a file in the settings directory. A request is the command name and its
 * arguments, one per line, ended by an empty line; the answer is one line.
 */
public final class CommandServer {
	/**
	 * Answers one command.
	 */
	public interface Handler {
		@NotNull
		String getCommand();

		/**
		 * Called on a background thread; returns the answer line.
		 */
		@NotNull
		String handle(@NotNull List<String> arguments) throws Exception;
	}

	public static final String OK = "ok";
	public static final String EXIT_COMMAND = "exit";
	/**
	 * Ten seconds, used for connecting and for every read on both ends, so a silent peer ends the
	 * exchange with a timeout instead of blocking it.
	 */
	static final int TIMEOUT_MILLIS = 10_000;

	private final ServerSocket serverSocket;
	private final File portFile;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	/**
	 * Volatile because stop sets it on one thread while the serve loop reads it on another.
	 */
	private volatile boolean stopped;

	private CommandServer(@NotNull ServerSocket serverSocket, @NotNull File portFile) {
		this.serverSocket = serverSocket;
		this.portFile = portFile;
	}

	/**
	 * Binds to a free port on 127.0.0.1, writes the port file and serves on the process
	 * environment.
	 */
	@NotNull
	public static CommandServer start(@NotNull File portFile, @NotNull ProcessEnvironment processEnv) throws IOException {
		final ServerSocket socket = new ServerSocket();
		try {
			// Port 0 lets the system pick a free port; binding to the loopback address keeps the
			// server off other network interfaces.
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			Files.createDirectories(portFile.getAbsoluteFile().getParentFile().toPath());
			Files.write(portFile.toPath(), String.valueOf(socket.getLocalPort()).getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			socket.close();
			throw e;
		}
		final CommandServer server = new CommandServer(socket, portFile);
		processEnv.execute(() -> server.serve(processEnv));
		return server;
	}

	public void addHandler(@NotNull Handler handler) {
		// A second handler for the same command replaces the first.
		handlers.put(handler.getCommand(), handler);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		// The flag is set before closing because the close makes the blocked accept throw, and
		// serve logs that as an error only while stopped is false.
		stopped = true;
		try {
			serverSocket.close();
		}
		catch (IOException ignored) {
		}
		// With the port file gone, a later send fails to read it and returns null.
		portFile.delete();
	}

	/**
	 * Sends one command to the server whose port is in the port file. Returns the answer, or null
	 * when no server answered.
	 */
	@Nullable
	public static String send(@NotNull File portFile, @NotNull String command, @NotNull List<String> arguments) {
		final int port;
		try {
			port = Integer.parseInt(new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.UTF_8).trim());
		}
		catch (IOException | NumberFormatException e) {
			return null;
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT_MILLIS);
			socket.setSoTimeout(TIMEOUT_MILLIS);
			final Writer writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			writer.write(command + "\n");
			for (String argument : arguments) {
				// Each argument must fit on one line, so embedded newlines become spaces: "a\nb"
				// arrives as "a b".
				writer.write(argument.replace('\n', ' ') + "\n");
			}
			writer.write("\n");
			writer.flush();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			return reader.readLine();
		}
		catch (IOException e) {
			return null;
		}
	}

	private void serve(@NotNull ProcessEnvironment processEnv) {
		while (!stopped) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			}
			catch (IOException e) {
				if (!stopped) {
					getLogger().error("command server stopped", e);
				}
				return;
			}
			// Answering on a separate task keeps the accept loop free while a handler runs.
			processEnv.execute(() -> answer(socket));
		}
	}

	private void answer(@NotNull Socket socket) {
		try (Socket closing = socket) {
			closing.setSoTimeout(TIMEOUT_MILLIS);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(closing.getInputStream(), StandardCharsets.UTF_8));
			final String command = reader.readLine();
			final List<String> arguments = new ArrayList<>();
			// Arguments end at the first empty line or when the client closes its side.
			for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
				arguments.add(line);
			}

			String answer;
			// A client that closes before sending anything yields a null command, which is
			// answered as "unknown command: null".
			final Handler handler = command != null ? handlers.get(command) : null;
			if (handler == null) {
				answer = "unknown command: " + command;
			}
			else {
				try {
					answer = handler.handle(arguments);
				}
				catch (Exception e) {
					getLogger().error("command " + command + " failed", e);
					answer = "failed: " + e.getMessage();
				}
			}
			final Writer writer = new OutputStreamWriter(closing.getOutputStream(), StandardCharsets.UTF_8);
			writer.write(answer + "\n");
			writer.flush();
		}
		catch (IOException e) {
			getLogger().warn("command connection failed: " + e);
		}
	}

	@NotNull
	private static NamedLogger getLogger() {
		return LoggerFactory.getLogger("command-server");
	}
}
