/*
 * Builds a one-question dialog with a wrapped message, a check box preset from the constructor's
 * initial value, and an OK button. Pressing OK reads the check box and passes the value to
 * store(), then closes with the OK code. store() is reached only from that listener.
 */
package com.miratra.nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.BugReporter;

import nortania.Dialog;
import nortania.DialogOptions;
import nortania.StoredFlag;
import nortania.UiStrings;

/**
 * Asks once whether bug reports are sent. OK stores the choice (in the flag and the preferences)
 * and ends the pending state; closing the window leaves the question for the next start.
 */
final class BugReportConfigDialog extends Dialog {
	/**
	 * The close code the OK listener hands to handleClose.
	 */
	static final int OK = 0;

	private final BugReportDialog task;
	private final String key;
	private final boolean initialValue;
	private final String message;
	private final StoredFlag flag;

	BugReportConfigDialog(@NotNull BugReportDialog task, int style, @NotNull String key, boolean initialValue, @NotNull String message,
		@NotNull DialogOptions options, @NotNull StoredFlag flag) {
		super(style, UiStrings.getDisplayName() + " Bug Reports", options);
		this.task = task;
		this.key = key;
		this.initialValue = initialValue;
		this.message = message;
		this.flag = flag;
	}

	@Override
	protected void layoutShell(@NotNull Shell shell) {
		shell.setData("dialogKey", key);
		shell.setLayout(new GridLayout(1, false));

		final Label label = new Label(shell, SWT.WRAP);
		label.setText(message);
		final GridData labelData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A wrapping label needs a width hint to wrap, so 420 is the width at which long messages
		// break into lines instead of widening the window.
		labelData.widthHint = 420;
		label.setLayoutData(labelData);

		final Button checkBox = new Button(shell, SWT.CHECK);
		checkBox.setText(flag.getLabel());
		checkBox.setSelection(initialValue);

		final Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		final GridData okData = new GridData(SWT.END, SWT.CENTER, true, false);
		// The button is at least 80 wide. A preferred width of 64 gives 80, and one of 95 stays
		// 95.
		okData.widthHint = Math.max(80, ok.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		ok.setLayoutData(okData);
		ok.addListener(SWT.Selection, event -> {
			// Runs before handleClose, so the choice is written while the dialog and its check box
			// still exist.
			store(checkBox.getSelection());
			handleClose(OK);
		});
		registerDefault(ok);
	}

	/**
	 * Writes the same choice to the flag, the send-reports preference and the reporter, and clears
	 * the pending preference. All four happen together on each OK.
	 */
	private void store(boolean send) {
		flag.set(send);
		task.settings.getPreferences().setSendBugReports(send);
		task.settings.getPreferences().setBugReportConfigPending(false);
		BugReporter.setSendReports(send);
	}
}
