/*
 * Tells the user that a new version is ready and offers one main link whose action id is always
 * restart, plus a changelog link when the updater has a changelog URL. For a pending upgrade the
 * link runs InstallationUpdater under a progress dialog; otherwise it asks the restart handler to
 * restart. After it is displayed, the notice hides itself and comes back after an hour, or a
 * minute in dev mode, as long as it is still the updater's current notification.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpgradeReadyNotice extends Notification
{
	/**
	 * True while no re-show is pending. onDisplayed clears it, and the timer sets it again just
	 * before showing.
	 */
	private boolean idle = true;
	final UpdateFetchTask fetchTask;

	UpgradeReadyNotice(
			UpdateFetchTask fetchTask,
			String id,
			String group,
			String message,
			NotificationKind kind,
			NotificationCallback messageCallback,
			boolean isClosable,
			NotificationQueue queueHandler) {
		super( id, group, message, kind, messageCallback, isClosable, queueHandler );

		this.fetchTask = fetchTask;
	}

	@Override
	public void fillDialog( @NotNull MessageBuilder dialog ) {
		if ( dialog == null )
			throwNullArgument( 0 );
		String productName = UiStrings.getDisplayName();
		if ( fetchTask.upgradeNow ) {
			dialog.appendText( "Your " + productName + " installation needs to be upgraded now." );
		}
		else {
			dialog.appendText( productName + " needs to be restarted now for the changes to take effect." );
		}

		dialog.appendLineBreaks( 2 );

		// The label changes with the situation (Upgrade, Restart, or Exit when restarting is
		// unsupported), but handleAction only ever receives restart.
		if ( fetchTask.upgradeNow ) {
			dialog.appendLink( "Upgrade " + productName, "restart" );
		}
		else if ( fetchTask.updater.restartHandler.isRestartSupported() ) {
			dialog.appendLink( "Restart " + productName, "restart" );
		}
		else {
			dialog.appendLink( "Exit " + productName, "restart" );
		}

		if ( fetchTask.updater.changelogUrl != null ) {
			dialog.appendText( "\u00A0|\u00A0" );
			dialog.appendLink( "Show Changelog", "show-change-log" );
		}
	}

	@Override
	public void handleAction( @NotNull String actionId ) {
		if ( actionId == null )
			throwNullArgument( 1 );
		if ( actionId.equals( "restart" ) ) {
			if ( fetchTask.upgradeNow ) {
				// Environment, dialog options, build and major version are read before the task
				// starts, so the lambda works on these captured values.
				ProcessEnvironment environment = fetchTask.updater.environmentProvider.getProcessEnvironment();
				DialogOptions dialogOptions = SwtBootstrap.getAppState().getDialogOptions();
				int build = fetchTask.build;
				String majorVersion = fetchTask.majorVersion;
				ProgressRunner.run(
						( monitor, cancellation ) -> {
							InstallationUpdater selfUpdater = new InstallationUpdater( environment );
							// UpdateCancelledException is caught before its superclass, so a user
							// cancel is only logged at info level and shows no dialog.
							try {
								selfUpdater.upgradeWithProgress(
										InstallationLocation.get(),
										build,
										majorVersion,
										monitor );
							}
							catch ( UpdateCancelledException e ) {
								Log
										.getLogger()
										.info( e.getMessage() );
							}
							catch ( UpdateException e ) {
								Log
										.getLogger()
										.error(
												e.getMessage(),
												e );

								// The returned callback receives a parent and shows a warning for
								// recoverable failures and an error otherwise. The null returned
								// after success or cancel means nothing more is shown.
								return ( parent ) -> {
									if ( e.isRecoverable() ) {
										ApplicationImages.showWarning(
												InstallationUpdater.title,
												e.getMessage(),
												e.getUserMessage(),
												true,
												parent );
									}
									else {
										ApplicationImages.showError(
												InstallationUpdater.title,
												e.getMessage(),
												e.getUserMessage(),
												true,
												parent );
									}
								};
							}
							return null;
						},
						environment,
						ProgressOptions.getDefault(),
						false,
						true,
						dialogOptions );
			}
			else {
				fetchTask.updater.restartHandler.restart();
			}
		}
		else if ( fetchTask.updater.changelogUrl != null && actionId.equals( "show-change-log" ) ) {
			BrowserLauncher.open( fetchTask.updater.changelogUrl );
		}
	}

	@Override
	public void onDisplayed() {
		setVisible( false );
		idle = false;

		// One hour is 3,600,000 ms, which stays within int range after the cast.
		SwtBootstrap.timerExec(
				(int) ( DevMode.isEnabled() ? 60 * 1000L : 60 * 60 * 1000L ),
				() -> {
					// A timer that finds idle already true returns without showing, so only one
					// pending re-show takes effect until onDisplayed clears the flag again.
					if ( idle )
						return;
					// another notification has replaced this one meanwhile
					if ( this != fetchTask.updater.currentNotification )
						return;
					idle = true;
					show();
				} );
	}

	// @formatter:off
	private static void throwNullArgument( int i ) {
		throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
	}
	// @formatter:on
}
