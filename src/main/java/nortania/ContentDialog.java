/*
 * Dialog base whose body is built by a subclass in createContent, inside a composite that wraps
 * the shell. In the Mac dialog style, unless the shell is a sheet, the content alone fills a grid
 * between the platform margins; otherwise a button bar with a single Cancel button, registered as
 * the default, is attached to the content.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class ContentDialog extends Dialog {

   protected ContentDialog(final int style, @NotNull final String title, @NotNull final DialogOptions options) {
      super(style, title, options);
   }

   @Override
   protected void layoutShell(@NotNull final Shell shell) {

      final Composite container = ControlUtil.wrapInComposite(shell);
      final Control content = createContent(container);

      // Sheet shells are excluded from this branch, so they get the Cancel bar even in the Mac
      // style.
      if (FeatureFlags.usesMacDialogStyle() && (getShell().getStyle() & SWT.SHEET) == 0) {
         final DialogMetrics metrics = DialogMetrics.get();
         final MetricsSpacing spacing = metrics.spacingFor(container);
         final TableGrid table = TableGrid.create(container);

         table.addColumn(spacing.marginLeft);
         table.addFillColumn();
         table.addColumn(spacing.marginRight);

         table.addRow(spacing.marginTop);
         table.addFillRow();
         table.addRow(spacing.marginBottom);

         // Cell 1,1 is the fill row and the fill column between the margins, so the content takes
         // all the remaining space.
         table.addControl(content, 1, 1);
      } else {
         final ButtonBar buttonBar = new ButtonBar(container);
         registerDefault(buttonBar.createButton(new ButtonAction(this, Messages.getCancel(), -1), ButtonRole.CANCEL));
         ButtonBarUtil.attach(content, buttonBar.buildBar(), container);
      }

   }

   @NotNull
   protected abstract Control createContent(@NotNull final Composite parent);
}
