package nortania;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog page: a heading with a description, the content from createContent, a line for the
 * validation message, and OK and Cancel buttons. Fields registered with the validation manager are
 * checked after every change; OK is enabled only while all of them pass. Pressing OK calls onOk,
 * which closes the page and then runs the action given to open.
 */
public abstract class WizardPage extends ButtonBarUtil {
	public static final int OK = 0;
	public static final int CANCEL = -1;

	private final String heading;
	private final String description;
	private final ButtonAction okAction;
	private final ValidationManager validationManager = new ValidationManager();
	@Nullable
	private AbstractAction confirmAction;
	@Nullable
	private Label messageLabel;

	/**
	 * Re-checks every registered field; pages add it to fields whose changes affect others.
	 */
	protected final ChangeListener inputListener = e -> validationManager.validateAll();

	protected WizardPage(final int style, @NotNull final String helpId, @NotNull final String title, @NotNull final String description,
			@NotNull final DialogOptions options) {
		super(style, title, options);
		this.heading = title;
		this.description = description;
		this.okAction = new ButtonAction(this, "OK", OK);
	}

	/**
	 * The OK button's action; its label is the button's text.
	 */
	@NotNull
	public Action getOkAction() {
		return okAction;
	}

	public void setOkText(@NotNull final String text) {
		okAction.setLabel(text);
	}

	@NotNull
	public ValidationManager getValidationManager() {
		return validationManager;
	}

	@NotNull
	public ValidationManager getEditorChecker() {
		return validationManager;
	}

	/**
	 * Shows the page and waits until it is closed; after OK, action (if any) runs. Returns OK or
	 * CANCEL.
	 */
	public int open(@Nullable final AbstractAction action) {
		this.confirmAction = action;
		return open() == OK ? OK : CANCEL;
	}

	@Override
	protected void layoutShell(@NotNull final Shell shell) {
		final Composite container = ControlUtil.wrapInComposite(shell);
		final Composite page = ControlUtil.createComposite(container);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		page.setLayout(layout);

		final Label headingLabel = new Label(page, SWT.NONE);
		headingLabel.setText(heading);
		final FontData[] fontData = headingLabel.getFont().getFontData();
		for (final FontData data : fontData) {
			data.setStyle(data.getStyle() | SWT.BOLD);
		}
		final Font bold = new Font(headingLabel.getDisplay(), fontData);
		headingLabel.setFont(bold);
		headingLabel.addListener(SWT.Dispose, e -> bold.dispose());
		final Label descriptionLabel = new Label(page, SWT.WRAP);
		descriptionLabel.setText(description);
		final GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
		final GC gc = new GC(descriptionLabel);
		try {
			descriptionData.widthHint = (int) (60 * gc.getFontMetrics().getAverageCharacterWidth());
		} finally {
			gc.dispose();
		}
		descriptionLabel.setLayoutData(descriptionData);

		final Control content = createContent(page);
		final GridData contentData = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentData.verticalIndent = 8;
		content.setLayoutData(contentData);

		messageLabel = new Label(page, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final ButtonBar buttonBar = new ButtonBar(container);
		createButtons(buttonBar);
		attach(page, buttonBar.buildBar(), container);
		validationManager.validateAll();
	}

	@Override
	protected void createButtons(@NotNull final ButtonBar buttonBar) {
		registerDefault(buttonBar.createButton(okAction, ButtonRole.AFFIRMATION));
		buttonBar.createButton(new ButtonAction(this, Messages.getCancel(), CANCEL), ButtonRole.CANCEL);
	}

	@Override
	protected void handleClose(final int id) {
		if (id != OK) {
			super.handleClose(id);
		} else if (validationManager.validateAll()) {
			onOk();
		}
	}

	/**
	 * Called when OK is pressed and every field passed: closes the page, then runs the action given
	 * to open. Subclasses read their fields first and then call this.
	 */
	protected void onOk() {
		super.handleClose(OK);
		if (confirmAction != null) {
			confirmAction.invoke();
		}
	}

	void showMessage(@Nullable final String message) {
		if (messageLabel != null && !messageLabel.isDisposed()) {
			messageLabel.setText(message == null ? "" : message);
			messageLabel.getParent().layout(true);
		}
	}

	/**
	 * Runs each field's validator; the first failure's message is shown and disables OK.
	 */
	public final class ValidationManager {
		private final Map<FieldEvent, List<InputValidator>> editors = new LinkedHashMap<>();

		/**
		 * Checks field with validator now and after each change of the field.
		 */
		public void registerCheckingEditor(@NotNull final FieldEvent field, @NotNull final InputValidator validator) {
			final boolean known = editors.containsKey(field);
			editors.computeIfAbsent(field, key -> new ArrayList<>()).add(validator);
			if (!known) {
				field.addListener(e -> validateAll());
			}
		}

		/**
		 * True when every registered field passes.
		 */
		public boolean validateAll() {
			String message = null;
			boolean valid = true;
			for (final Map.Entry<FieldEvent, List<InputValidator>> entry : editors.entrySet()) {
				for (final InputValidator validator : entry.getValue()) {
					try {
						validator.validate(entry.getKey());
					} catch (ValidationException e) {
						if (valid) {
							message = e.getMessage();
						}
						valid = false;
					}
				}
			}
			okAction.setEnabled(valid);
			showMessage(message);
			return valid;
		}
	}
}
