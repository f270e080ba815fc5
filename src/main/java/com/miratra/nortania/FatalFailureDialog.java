/*
 * Shows the message of an IOException that stopped startup in a choice dialog titled with the
 * display name, offering only an Exit button.
 */
package com.miratra.nortania;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import nortania.UiStrings;
import nortania.SwtBootstrap;
import nortania.ChoiceTask;
import nortania.ChoiceDialog;
import nortania.Dialog;

class FatalFailureDialog extends ChoiceTask {
	 final NortaNiaApp app;

	 final IOException exception;

	FatalFailureDialog(NortaNiaApp app, IOException exception) {
		this.app = app;
		this.exception = exception;
	}

	@Override
	@NotNull
	protected Dialog createDialog() {
		final ChoiceDialog choiceDialog = ChoiceDialog.create(
			UiStrings.getDisplayName(),
			"A fatal failure occurred while starting " + UiStrings.getDisplayName() + ".",
			"Details: " + exception.getMessage(),
			true,
			SwtBootstrap.getAppState().getDialogOptions());
		// After open() returns, NortaNiaApp.run queues display disposal and exit code -1, so this
		// single button is all the user needs.
		choiceDialog.addButton("Exit");
		return choiceDialog;
	}
}
