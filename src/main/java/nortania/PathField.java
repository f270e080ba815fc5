package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled, editable path input that also offers a list of suggested paths. The field is a
 * composite holding the label and the input; a FileChooserField targeting getControl() adds its
 * button beside the input.
 */
public class PathField extends Composite implements FieldEvent {
	private final Combo combo;
	private final List<ChangeListener> listeners = new ArrayList<>();

	public PathField(@NotNull final String label, @NotNull final Composite parent) {
		super(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		final Label labelControl = new Label(this, SWT.NONE);
		labelControl.setText(label + ":");
		combo = new Combo(this, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.addListener(SWT.Modify, e -> fireChanged());
	}

	/**
	 * The input control.
	 */
	@NotNull
	public Combo getControl() {
		return combo;
	}

	/**
	 * The entered text; null when the input is empty.
	 */
	@Nullable
	public String getText() {
		final String text = combo.getText();
		return text.isEmpty() ? null : text;
	}

	public void setText(@Nullable final String text) {
		combo.setText(text == null ? "" : text);
	}

	/**
	 * Offers options in the drop-down and enters selected.
	 */
	public void setOptions(@NotNull final List<String> options, @Nullable final String selected) {
		combo.setItems(options.toArray(new String[0]));
		setText(selected);
	}

	/**
	 * Makes the input wide enough for about chars average characters.
	 */
	public void setWidthHint(final int chars) {
		final GC gc = new GC(combo);
		try {
			final GridData data = (GridData) combo.getLayoutData();
			data.widthHint = (int) (chars * gc.getFontMetrics().getAverageCharacterWidth());
		} finally {
			gc.dispose();
		}
	}

	@Override
	public void addListener(@NotNull final ChangeListener listener) {
		listeners.add(listener);
	}

	private void fireChanged() {
		for (final ChangeListener listener : new ArrayList<>(listeners)) {
			listener.onChange(this);
		}
	}
}
