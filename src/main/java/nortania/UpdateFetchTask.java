/*
 * Runs after a download attempt and replaces the updater's current notification with either a
 * failure notice or a ready-to-upgrade notice, then shows it. Both notices keep this task so they
 * can later read its error, build, upgrade flag and updater. Both use the id
 * update-fetch-<version>, so either outcome for one version carries the same id.
 */
package nortania;

class UpdateFetchTask implements Runnable
{
	final UpdateManager updater;
	final UpdateException error;
	final String version;
	final int build;
	final boolean upgradeNow;
	final String majorVersion;

	UpdateFetchTask(UpdateManager updater, UpdateException error, String version, int build, boolean upgradeNow, String majorVersion) {
		this.updater = updater;
		this.error = error;
		this.version = version;
		this.build = build;
		this.upgradeNow = upgradeNow;
		this.majorVersion = majorVersion;
	}

	@Override
	public void run() {
		// A non-null error decides the outcome, and the return skips the success branch below.
		if ( error != null ) {
			updater.currentNotification
					= new UpgradeFailureNotice(
							this,
							"update-fetch-" + version,
							"success",
							"Can't upgrade to " + updater.formatVersion( version, build ) + ".",
							NotificationKind.ERROR,
							null,
							true,
							updater.notificationQueue );
			updater.currentNotification.show();
			return;
		}

		updater.currentNotification
				= new UpgradeReadyNotice(
						this,
						"update-fetch-" + version,
						"success",
						"Successfully downloaded version " + updater.formatVersion( version, build ) + ".",
						NotificationKind.INFO,
						null,
						true,
						updater.notificationQueue );
		updater.currentNotification.show();
	}
}
