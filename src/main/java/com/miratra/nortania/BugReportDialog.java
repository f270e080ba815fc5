/*
 * Builds the dialog that configures bug reporting, using texts from BugReportTexts and the
 * app-wide dialog options as parent, and backs its choice with a stored boolean flag.
 */
package com.miratra.nortania;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

import nortania.BugReportTexts;
import nortania.StoredFlag;
import nortania.SwtBootstrap;
import nortania.DialogOptions;
import nortania.ChoiceTask;
import nortania.Dialog;

class BugReportDialog extends ChoiceTask {
	final NortaNiaApp app;

	final Settings settings;

	BugReportDialog(NortaNiaApp app, Settings settings) {
		this.app = app;
		this.settings = settings;
	}

	@Override
	@NotNull
	protected Dialog createDialog() {
		final DialogOptions parentOptions = SwtBootstrap.getAppState().getDialogOptions();
		final String key = "fcBugReportConfiguration";
		final int style = SWT.DIALOG_TRIM;
		// The flag starts as false by default; its current value sets the dialog's initial state,
		// and the flag object itself is handed over too.
		final StoredFlag flag = new StoredFlag(BugReportTexts.getOptionKey(), BugReportTexts.getOptionLabel(), false);
		return new BugReportConfigDialog(this, style, key, flag.get(), BugReportTexts.getMessage(), parentOptions, flag);
	}
}
