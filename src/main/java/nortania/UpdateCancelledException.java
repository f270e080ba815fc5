/*
 * Marks a user-cancelled update as recoverable and not reportable, with the description
 * update-cancelled.
 */
package nortania;

public class UpdateCancelledException extends UpdateException
{
	public UpdateCancelledException() {
		super( UiStrings.getDisplayName() + " update cancelled", "update-cancelled", "You have cancelled the update of " + UiStrings.getDisplayName() + ".", null, true, false );
	}

}
