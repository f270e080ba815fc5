package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the plain text labels of preference pages and forms.
 */
public final class LabelFactory {

  @NotNull
  public static Label createLabel(@NotNull String text, @NotNull Composite parent) {
    final Label label = new Label(parent, SWT.LEFT);
    label.setText(text);
    return label;
  }
}
