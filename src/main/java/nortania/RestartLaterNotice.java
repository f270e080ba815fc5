/*
 * A notification whose dialog always shows one fixed sentence, saying the user will be notified
 * again after the new version is downloaded. It adds no links or action handling of its own.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class RestartLaterNotice extends Notification
{
	final UpdateManager updater;

	RestartLaterNotice( UpdateManager updater, String id, String group, String message, NotificationKind kind, NotificationCallback messageCallback, boolean isClosable, NotificationQueue queueHandler) {
		super( id, group, message, kind, messageCallback, isClosable, queueHandler );

		this.updater = updater;
	}

	@Override
	public void fillDialog( @NotNull MessageBuilder dialog ) {
		if ( dialog == null )
			throwNullArgument( 0 );
		dialog.appendText( "After the new version has been downloaded successfully, you will be notified again." );
	}

	// @formatter:off
	private static void throwNullArgument( int i ) {
		throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
	}
	// @formatter:on
}
