package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * One page of the preferences dialog.
 */
public interface PreferencesPage {
  /**
   * The page's name in the dialog's page list.
   */
  String getTitle();

  /**
   * Creates the page's controls inside parent and returns the page's top control.
   */
  @NotNull
  Control createControl(@NotNull Composite parent);

  /**
   * Hands the page's buttons to the dialog's collector, which gives them distinct mnemonics.
   * Called after createControl.
   */
  void registerButtons(@NotNull ButtonCollector buttonCollector);
}
