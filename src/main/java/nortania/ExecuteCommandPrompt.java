/*
 * A choice task whose dialog, titled Updater, names the command about to be run and points to the
 * log for details, using the application's current dialog options.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ExecuteCommandPrompt extends ChoiceTask
{
	final String command;

	ExecuteCommandPrompt(String command) {
		this.command = command;
	}

	@Override
	@NotNull
	protected Dialog createDialog() {
		MessageDialog dialog = MessageDialog.create( "Updater",
				"Going to execute '" + command + "'.", "See log full details.",
				false,
				SwtBootstrap.getAppState().getDialogOptions() );
		if ( dialog == null )
			throwNullReturn( 0 );
		return dialog;
	}

	// @formatter:off
	private static void throwNullReturn( int i ) {
		throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
	}
	// @formatter:on
}
