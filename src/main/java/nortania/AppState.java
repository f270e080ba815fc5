package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Application-wide UI state that exists once the display has been created.
 */
public final class AppState
{
	private final DialogOptions dialogOptions = new DialogOptions( null );

	/**
	 * Options for dialogs that belong to the application rather than to a window: they have no
	 * parent and are centered on the primary monitor.
	 */
	@NotNull
	public DialogOptions getDialogOptions()
	{
		return dialogOptions;
	}
}
