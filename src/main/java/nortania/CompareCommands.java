package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.nortania.CommandLineOptions;
import com.miratra.nortania.Session;

/**
 * "compare" from a second start with paths: the running session opens them as the first start
 * would (one path the welcome dialog, two a compare, three a merge).
 */
public final class CompareCommands implements CommandServer.Handler {
	public static final String COMMAND = "compare";

	private final Session session;

	private CompareCommands(@NotNull Session session) {
		this.session = session;
	}

	public static void register(@NotNull CommandServer server, @NotNull Session session) {
		server.addHandler(new CompareCommands(session));
	}

	@NotNull
	@Override
	public String getCommand() {
		return COMMAND;
	}

	@NotNull
	@Override
	public String handle(@NotNull List<String> arguments) {
		if (arguments.isEmpty() || arguments.size() > 3) {
			return "expected one to three paths";
		}
		final CommandLineOptions options = CommandLineOptions.fromArguments(arguments);
		SwtBootstrap.asyncExec(() -> session.open(options));
		return CommandServer.OK;
	}
}
