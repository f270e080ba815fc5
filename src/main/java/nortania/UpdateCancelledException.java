package nortania;

/**
 * Cancellation is recoverable and not reportable, has no cause, and has the description
 * "update-cancelled".
 */
public class UpdateCancelledException extends UpdateException
{
	public UpdateCancelledException() {
		super( UiStrings.getSecondText() + " update cancelled", "update-cancelled", "You have cancelled the update of " + UiStrings.getSecondText() + ".", null, true, false );
	}

}
