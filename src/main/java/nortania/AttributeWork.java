package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The properties dialog: shows the reader's attribute controls and, when the user confirms,
 * runs the apply task, which takes the chosen values from getApplier().
 */
final class AttributeWork extends Dialog {
	private static final int OK_ID = 0;

	private final AttributeReader reader;

	AttributeWork(@NotNull AttributeReader reader, @NotNull DialogOptions options) {
		super(SWT.DIALOG_TRIM, "Properties", options);
		this.reader = reader;
	}

	/**
	 * Opens the dialog; applyTask runs only after OK.
	 */
	void start(@NotNull AbstractAction applyTask) {
		if (open() == OK_ID) {
			applyTask.invoke();
		}
	}

	@NotNull
	AttributeApplier getApplier() {
		return reader.getApplier();
	}

	@Override
	protected void layoutShell(@NotNull Shell shell) {
		shell.setLayout(new GridLayout(1, false));
		final ButtonCollector collector = ButtonCollector.create();
		final Composite content = new Composite(shell, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		reader.buildControl(collector, content);

		final ButtonBar buttonBar = new ButtonBar(shell);
		registerDefault(buttonBar.createButton(new ButtonAction(this, "OK", OK_ID), ButtonRole.AFFIRMATION));
		buttonBar.createButton(new ButtonAction(this, "Cancel", -1), ButtonRole.CANCEL);
		final Control bar = buttonBar.buildBar();
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		collector.finish();
	}
}
