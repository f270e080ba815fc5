/*
 * Explains why an upgrade cannot go ahead, using the UpdateException held by the fetch task that
 * created the notice. The dialog shows a fixed lead sentence with the product name, a blank line,
 * then the exception message and, when there is one, the user message.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpgradeFailureNotice extends Notification
{
	final UpdateFetchTask fetchTask;

	UpgradeFailureNotice(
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
		String name = UiStrings.getDisplayName();

		dialog.appendText( "Your " + name + " installation needs to be upgraded, but this is not possible due to following reason:" );

		dialog.appendText( "\n\n" );
		// UpdateFetchTask creates this notice in its error branch, so fetchTask.error is set
		// there.
		dialog.appendText( fetchTask.error.getMessage() );
		// The trimmed user message is appended after a space only when Hex.trimToNull returns
		// non-null; otherwise only the exception message is shown.
		String userMessage = Hex.trimToNull( fetchTask.error.getUserMessage() );
		if ( userMessage != null ) {
			dialog.appendText( " " );
			dialog.appendText( userMessage );
		}
	}

	// @formatter:off
	private static void throwNullArgument( int i ) {
		throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
	}
	// @formatter:on
}
