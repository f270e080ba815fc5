package nortania;

import java.io.IOException;
import java.util.Properties;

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

	/**
	 * Asks the update server for a build newer than request's (off the UI thread) and offers to
	 * download it, or tells that there is none or that the server could not be asked.
	 */
	public void check(@NotNull UpdateRequest request) {
		final Properties answer;
		try {
			answer = updateSource.ask(request);
		}
		catch (IOException e) {
			Log.getLogger().warn("Checking for updates failed: " + e);
			show(new MessageNotice(this, "update-check", "update", "Could not check for updates.", NotificationKind.ERROR, null, true, notificationQueue,
					String.valueOf(e.getMessage())));
			return;
		}
		if (answer.getProperty("build") == null) {
			show(new MessageNotice(this, "update-check", "update", "No update available.", NotificationKind.INFO, null, true, notificationQueue,
					"You are using the latest version " + formatVersion(request.getMajorVersion(), request.getBuild()) + "."));
			return;
		}

		final int build = Integer.parseInt(answer.getProperty("build").trim());
		final String version = answer.getProperty("version", "");
		final String majorVersion = answer.getProperty("majorVersion", request.getMajorVersion());
		changelogUrl = answer.getProperty("changelog");
		// Another major version has its own update cache, which only an upgrade now installs.
		final boolean upgradeNow = !majorVersion.equals(request.getMajorVersion());
		show(new DownloadOptionsNotice(this, "update-check", "update", "Version " + formatVersion(version, build) + " is available.", NotificationKind.INFO, null,
				true, notificationQueue, null, "It is downloaded in the background; you are notified when it is ready.", answer.getProperty("url"),
				() -> download(answer.getProperty("control"), version, build, majorVersion, upgradeNow), 60));
	}

	/**
	 * Downloads the build into the update cache in the background and then shows how that ended
	 * ({@link UpdateFetchTask}).
	 */
	void download(@NotNull String controlName, @NotNull String version, int build, @NotNull String majorVersion, boolean upgradeNow) {
		show(new RestartLaterNotice(this, "update-fetch-" + version, "update", "Downloading version " + formatVersion(version, build) + "...", NotificationKind.INFO,
				null, true, notificationQueue));
		environmentProvider.getProcessEnvironment().execute(() -> {
			UpdateException error = null;
			try {
				updateSource.download(controlName, majorVersion);
			}
			catch (IOException e) {
				Log.getLogger().warn("Downloading " + controlName + " failed: " + e);
				error = new UpdateException("Download failed.", "download failed", String.valueOf(e.getMessage()), e, true, false);
			}
			SwtBootstrap.asyncExec(new UpdateFetchTask(this, error, version, build, upgradeNow, majorVersion));
		});
	}

	private void show(Notification notification) {
		currentNotification = notification;
		notification.show();
	}

	/**
	 * For example "3.5.2 (build 1234)"; without a build (0 or less) only the version.
	 */
	@NotNull
	public String formatVersion(@NotNull String version, int build) {
		return build > 0 ? version + " (build " + build + ")" : version;
	}
}
