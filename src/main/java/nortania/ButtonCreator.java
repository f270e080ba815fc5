package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Creates buttons and menu items bound to an action: they show its label and enabled state,
 * follow its changes and invoke it when selected.
 */
public final class ButtonCreator {
   @NotNull
   public static Button create(@NotNull final Action action, @NotNull final Composite parent) {
      final Button button = new Button(parent, SWT.PUSH);
      button.addListener(SWT.Selection, event -> action.invoke());
      bind(action, button, () -> {
         button.setText(labelOf(action));
         button.setEnabled(action.isAvailable());
      });
      return button;
   }

   @NotNull
   public static MenuItem create(@NotNull final Action action, @NotNull final Menu menu) {
      final MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
      item.addListener(SWT.Selection, event -> action.invoke());
      bind(action, item, () -> {
         item.setText(labelOf(action));
         item.setEnabled(action.isAvailable());
         if (action.isCheckable()) {
            item.setSelection(action.isChecked());
         }
      });
      return item;
   }

   /**
    * Applies the action's state now and after every change, on the UI thread, until the widget
    * is disposed.
    */
   private static void bind(final Action action, final Widget widget, final Runnable update) {
      update.run();
      final Runnable listener = () -> {
         if (!SwtBootstrap.isSwtThread()) {
            SwtBootstrap.asyncExec(update, widget::isDisposed);
         } else if (!widget.isDisposed()) {
            update.run();
         }
      };
      action.addChangeListener(listener);
      widget.addListener(SWT.Dispose, event -> action.removeChangeListener(listener));
   }

   private static String labelOf(final Action action) {
      final String label = action.getLabel();
      return label != null ? label : "";
   }
}
