package nortania;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A check box with its label as a form field; its listeners hear every click.
 */
public final class CheckBoxField implements WidgetHolder, FieldEvent {
  private final Button button;
  private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

  public CheckBoxField(@NotNull String label, @NotNull Composite parent) {
    button = new Button(parent, SWT.CHECK);
    button.setText(label);
    button.addListener(SWT.Selection, event -> fireChanged());
  }

  public boolean isSelected() {
    return button.getSelection();
  }

  /**
   * Sets the check state; like a click, it tells the listeners when the state changes.
   */
  public void setSelected(boolean selected) {
    if (button.getSelection() != selected) {
      button.setSelection(selected);
      fireChanged();
    }
  }

  /**
   * Hands the check box to the collector, which gives it a distinct mnemonic.
   */
  public void addTo(@NotNull ButtonCollector collector) {
    collector.add(button);
  }

  @Override
  public void addListener(@NotNull ChangeListener listener) {
    listeners.add(listener);
  }

  @NotNull
  @Override
  public Control getControl() {
    return button;
  }

  private void fireChanged() {
    for (ChangeListener listener : listeners) {
      listener.onChange(this);
    }
  }
}
