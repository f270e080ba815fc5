/*
 * An IOException for update failures that keeps a technical description separate from the text
 * shown to users, plus two flags. describe() joins the description with the current build for
 * logging. In UpgradeReadyNotice, isRecoverable decides whether the failure is shown as a warning
 * or as an error.
 */
package nortania;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateException extends IOException implements Describable
{
	private final String userMessage;
	private final String description;
	private final boolean recoverable;
	private final boolean reportable;

	public UpdateException( @NotNull String message, @NotNull String description, @NotNull String userMessage, @Nullable Throwable cause, boolean recoverable, boolean reportable ) {
		super( message, cause );
		// super runs first, so the message is already stored when these checks run; a null
		// argument still stops construction with an IllegalArgumentException.
		if ( message == null )
			reportNull( 0 );
		if ( description == null )
			reportNull( 1 );
		if ( userMessage == null )
			reportNull( 2 );

		this.userMessage = userMessage;
		this.description = description;
		this.recoverable = recoverable;
		this.reportable = reportable;
	}

	@Override
	public String describe() {
		StringBuilder sb = new StringBuilder();

		sb.append( description );

		// Example: the description update-cancelled with build 1234 gives "update-cancelled;
		// build=1234".
		sb.append( "; build=" ).append( Log.getBuild() );

		return sb.toString();
	}

	public boolean isRecoverable() {
		return recoverable;
	}

	@NotNull
	public String getUserMessage() {
		String userMessage = this.userMessage;
		if ( userMessage == null )
			reportNull( 3 );
		return userMessage;
	}

	public boolean isReportable() {
		return reportable;
	}

	// @formatter:off
	private static void reportNull( int i ) {
		// Indexes 0 to 2 name the constructor argument at that position in an
		// IllegalArgumentException. Index 3 is the getter's return check and throws an
		// IllegalStateException.
		String format;
		switch ( i ) {
			case 3:
				format = "@NotNull method must not return null";
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] args;
		switch ( i ) {
			case 3:
				args = new Object[]{};
				break;
			default:
				args = new Object[]{ "1" };
				break;
		}
		switch ( i ) {
			case 1:
				args[ 0 ] = "1";
				break;
			case 2:
				args[ 0 ] = "2";
				break;
			case 3:
				break;
			default:
				args[ 0 ] = "0";
				break;
		}
		String message = String.format( format, args );

		RuntimeException exception;
		switch ( i ) {
			case 3:
				exception = new IllegalStateException( message );
				break;
			default:
				exception = new IllegalArgumentException( message );
				break;
		}
		throw exception;
	}
	// @formatter:on
}
