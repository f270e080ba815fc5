package nortania;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single-line text field with its label; its listeners hear every change of the text.
 */
public final class LabeledTextField implements LabeledControl, FieldEvent {
  private final Label label;
  private final Text text;
  private final boolean emptyAllowed;
  private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * @param emptyAllowed whether an empty text counts as valid input.
   */
  public LabeledTextField(@NotNull String labelText, boolean emptyAllowed, @NotNull Composite parent) {
    this.emptyAllowed = emptyAllowed;
    label = new Label(parent, SWT.LEFT);
    label.setText(labelText);
    text = new Text(parent, SWT.SINGLE | SWT.BORDER);
    text.addListener(SWT.Modify, event -> {
      for (ChangeListener listener : listeners) {
        listener.onChange(this);
      }
    });
  }

  /**
   * Makes the field wide enough for about this many average characters.
   */
  public void setColumns(int columns) {
    final GC gc = new GC(text);
    final int width;
    try {
      width = (int) Math.ceil(TextCompat.getAverageCharWidth(gc.getFontMetrics()) * columns);
    } finally {
      gc.dispose();
    }
    LayoutUtil.setSizeHint(text, text.computeSize(width, SWT.DEFAULT));
  }

  /**
   * The text as entered; empty when nothing is entered.
   */
  @NotNull
  public String getText() {
    return text.getText();
  }

  /**
   * Replaces the text; {@code null} empties the field. The text is selected, so typing replaces it.
   */
  public void setText(@Nullable String value) {
    text.setText(value != null ? value : "");
    text.selectAll();
  }

  /**
   * The text if it is valid input, otherwise {@code null}.
   */
  @Nullable
  public String getValidText() {
    final String value = text.getText();
    return value.isEmpty() && !emptyAllowed ? null : value;
  }

  @Override
  public void addListener(@NotNull ChangeListener listener) {
    listeners.add(listener);
  }

  @NotNull
  @Override
  public Label getLabel() {
    return label;
  }

  @NotNull
  @Override
  public Control getControl() {
    return text;
  }

  @Override
  public boolean isStretchHorizontal() {
    return true;
  }
}
