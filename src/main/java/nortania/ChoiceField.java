/*
 * A composite holding a label and a read-only combo in a two-column grid without margins. setItems
 * fills the combo and selects the first item. A user pick notifies every added listener in order,
 * then the single listener from setChangeListener.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled drop-down list to pick one of some items; the first item is picked at first.
 */
public class ChoiceField extends Composite implements FieldEvent {
	/**
	 * The listener setChangeListener takes.
	 */
	public interface ChangeListener extends nortania.ChangeListener {
	}

	private final Combo combo;
	private final List<nortania.ChangeListener> listeners = new ArrayList<>();
	@Nullable
	private nortania.ChangeListener changeListener;

	public ChoiceField(@NotNull final String label, @NotNull final Composite parent) {
		super(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		final Label labelControl = new Label(this, SWT.NONE);
		labelControl.setText(label + ":");
		combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.addListener(SWT.Selection, e -> fireChanged());
	}

	public void setItems(@NotNull final List<String> items) {
		combo.setItems(items.toArray(new String[0]));
		// An empty list leaves no item selected, so getSelectionIndex returns -1.
		if (!items.isEmpty()) {
			combo.select(0);
		}
	}

	/**
	 * The picked item's index, -1 when none is picked.
	 */
	public int getSelectionIndex() {
		return combo.getSelectionIndex();
	}

	/**
	 * Calls listener when the user picks another item.
	 */
	public void setChangeListener(@Nullable final nortania.ChangeListener listener) {
		// This replaces any earlier change listener instead of adding one; null removes it.
		changeListener = listener;
	}

	@Override
	public void addListener(@NotNull final nortania.ChangeListener listener) {
		listeners.add(listener);
	}

	private void fireChanged() {
		// Iterating a copy lets a listener add listeners during dispatch without a
		// ConcurrentModificationException.
		for (final nortania.ChangeListener listener : new ArrayList<>(listeners)) {
			listener.onChange(this);
		}
		if (changeListener != null) {
			changeListener.onChange(this);
		}
	}
}
