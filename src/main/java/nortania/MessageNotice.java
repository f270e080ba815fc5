/*
 * A notification whose dialog is a single block of caller-supplied text with no links of its own,
 * so clicks and display timing are left to the inherited Notification behaviour.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The dialog shows content; the constructor's message argument goes only to the superclass.
 */
class MessageNotice extends Notification
{
	final UpdateManager updater;
	final String content;

	MessageNotice( UpdateManager updater, String id, String group, String message, NotificationKind kind, NotificationCallback messageCallback, boolean isClosable, NotificationQueue queueHandler, String content ) {
		super( id, group, message, kind, messageCallback, isClosable, queueHandler );

		this.updater = updater;
		this.content = content;
	}

	@Override
	public void fillDialog( @NotNull MessageBuilder dialog ) {
		if ( dialog == null )
			throwNullArgument( 0 );
		// Only the builder is null-checked; content is appended exactly as it was passed to the
		// constructor.
		dialog.appendText( content );
	}

	// @formatter:off
	private static void throwNullArgument( int i ) {
		throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
	}
	// @formatter:on
}
