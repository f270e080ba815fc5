package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the state of update checks and downloads for the notices: the notice shown last, the
 * queue notices are shown through, and what a restart or an installation needs.
 */
public class UpdateManager
{
	/**
	 * Hands out the background executor an installation runs on.
	 */
	@FunctionalInterface
	public interface EnvironmentProvider
	{
		@NotNull
		ProcessEnvironment getProcessEnvironment();
	}

	/**
	 * Restarts the program so a downloaded build takes effect.
	 */
	public interface RestartHandler
	{
		/**
		 * Whether the program can start itself again; otherwise it can only exit.
		 */
		boolean isRestartSupported();

		void restart();
	}

	final EnvironmentProvider environmentProvider;
	final RestartHandler restartHandler;
	final NotificationQueue notificationQueue;
	final UpdateSource updateSource;
	/**
	 * The change log of the offered version, as the update server named it; null without one.
	 */
	@Nullable
	String changelogUrl;
	/**
	 * The notice shown last; a notice that comes back checks that it was not replaced meanwhile.
	 */
	@Nullable
	Notification currentNotification;

	public UpdateManager(@NotNull EnvironmentProvider environmentProvider, @NotNull RestartHandler restartHandler, @NotNull NotificationQueue notificationQueue,
			@NotNull UpdateSource updateSource) {
		this.environmentProvider = environmentProvider;
		this.restartHandler = restartHandler;
		this.notificationQueue = notificationQueue;
		this.updateSource = updateSource;
	}

	@NotNull
	public UpdateSource getUpdateSource() {
		return updateSource;
	}

	public void setChangelogUrl(@Nullable String changelogUrl) {
		this.changelogUrl = changelogUrl;
	}

	/**
	 * For example "3.5.2 (build 1234)"; without a build (0 or less) only the version.
	 */
	@NotNull
	public String formatVersion(@NotNull String version, int build) {
		return build > 0 ? version + " (build " + build + ")" : version;
	}
}
