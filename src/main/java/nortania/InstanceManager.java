package nortania;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.sc.application.ApplicationContext;

/**
 * Keeps one instance per settings directory: the lock file and the command server's port file
 * lie in the settings directory. A second start either asks the running instance to exit (it
 * does so only while it shows no window or installs an update, whose launcher starts the new
 * build) or hands its command line over: no path goes to {@link OpenCommand}, paths go to
 * {@link CompareCommands}.
 */
public final class InstanceManager {
	static final String LOCK_FILE_NAME = "lock";
	static final String PORT_FILE_NAME = "command-server.port";
	static final String BUSY = "busy";

	private static volatile boolean installingUpdate;

	@NotNull
	public static File getLockFile(@NotNull ApplicationContext appContext) {
		return new File(appContext.getSettingsDir(), LOCK_FILE_NAME);
	}

	@NotNull
	static File getPortFile(@NotNull ApplicationContext appContext) {
		return new File(appContext.getSettingsDir(), PORT_FILE_NAME);
	}

	/**
	 * Starts the command server with its built-in exit command; the caller adds the other
	 * handlers.
	 */
	@Nullable
	public static CommandServer startCommandServer(@NotNull ApplicationContext appContext, @NotNull ProcessEnvironment processEnv) throws IOException {
		final CommandServer server = CommandServer.start(getPortFile(appContext), processEnv);
		server.addHandler(new CommandServer.Handler() {
			@NotNull
			@Override
			public String getCommand() {
				return CommandServer.EXIT_COMMAND;
			}

			@NotNull
			@Override
			public String handle(@NotNull java.util.List<String> arguments) {
				return exitIfIdle(server);
			}
		});
		LoggerFactory.getLogger("command-server").info("command server listening on 127.0.0.1:" + server.getPort());
		return server;
	}

	/**
	 * Asks the running instance to exit; true when it agreed.
	 */
	public static boolean exitRunningInstance(@NotNull ApplicationContext appContext) {
		return CommandServer.OK.equals(CommandServer.send(getPortFile(appContext), CommandServer.EXIT_COMMAND, Collections.emptyList()));
	}

	/**
	 * Hands the command line to the running instance; true when it accepted it.
	 */
	public static boolean sendToRunningInstance(@NotNull CommandLineOptions options, @NotNull ApplicationContext appContext) {
		final String command = options.getFileCount() == 0 ? OpenCommand.COMMAND : CompareCommands.COMMAND;
		return CommandServer.OK.equals(CommandServer.send(getPortFile(appContext), command, options.toArguments()));
	}

	/**
	 * Set while the updater installs a build: the new build's start then takes over.
	 */
	public static void setInstallingUpdate(boolean installing) {
		installingUpdate = installing;
	}

	@NotNull
	private static String exitIfIdle(@NotNull CommandServer server) {
		final Object visible = SwtBootstrap.evaluateSync(() -> {
			final Display display = Display.getCurrent();
			if (display == null) {
				return Boolean.FALSE;
			}
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible()) {
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}, null);
		if (Boolean.TRUE.equals(visible) && !installingUpdate) {
			return BUSY;
		}

		LoggerFactory.getLogger("command-server").info("exiting on request of another instance");
		server.stop();
		SwtBootstrap.asyncExec(() -> {
			SwtBootstrap.disposeDisplay();
			System.exit(0);
		});
		return CommandServer.OK;
	}
}
