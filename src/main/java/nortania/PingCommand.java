package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Answers "ping", so a second start can tell that the running instance is alive.
 */
public final class PingCommand implements CommandServer.Handler {
	public static final String COMMAND = "ping";

	@NotNull
	@Override
	public String getCommand() {
		return COMMAND;
	}

	@NotNull
	@Override
	public String handle(@NotNull List<String> arguments) {
		return CommandServer.OK;
	}
}
