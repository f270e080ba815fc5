package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog made of a content area above a button bar. Subclasses supply both through
 * createContent and createButtons; attach lays out any such pair.
 */
public abstract class ButtonBarUtil extends Dialog {

   protected ButtonBarUtil(final int style, @NotNull final String title, @NotNull final DialogOptions options) {
      super(style, title, options);
   }

   @NotNull
   protected abstract Control createContent(@NotNull final Composite parent);

   protected abstract void createButtons(@NotNull final ButtonBar buttonBar);

   @Override
   protected void layoutShell(@NotNull final Shell shell) {
      final Composite container = ControlUtil.wrapInComposite(shell);
      final Control content = createContent(container);
      final ButtonBar buttonBar = new ButtonBar(container);
      createButtons(buttonBar);
      attach(content, buttonBar.buildBar(), container);
   }

   /**
    * Lays out content above buttonBar inside container, both children of it, with the dialog
    * margins around them and a spacing row between them.
    */
   public static void attach(@NotNull final Control content, @NotNull final Control buttonBar, @NotNull final Composite container) {
      final DialogMetrics metrics = DialogMetrics.get();
      final MetricsSpacing spacing = metrics.spacingFor(container);
      final TableGrid table = TableGrid.create(container);
      table.addColumn(spacing.marginLeft);
      table.addFillColumn();
      table.addColumn(spacing.marginRight);

      table.addRow(spacing.marginTop);
      table.addFillRow();
      table.addRow(Clipboard.getScaleFactor(container) * metrics.getSpacingUnit());
      table.addRow();
      table.addRow(spacing.marginBottom);

      table.addControl(content, 1, 1);
      table.addControl(buttonBar, 3, 1);
   }
}
