/*
 * Shows an error dialog with an error image, a headline message, a details text, and the source
 * file's path in a read-only field beside a Copy button that puts the absolute path on the
 * clipboard. A Close button is added only if the close control is enabled when the buttons are
 * built. Without one, the force-exit button becomes the default.
 */
package nortania;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class FilePathDialog extends ExitableDialog
{
  final File sourceFile;
  private final String message;
  private final String details;
  private final String filePath;

  public FilePathDialog(@NotNull final String title, final String message, final String details, final File sourceFile, final boolean closable, @NotNull final DialogOptions dialogOptions)
  {
    super(SWT.DIALOG_TRIM | SWT.RESIZE, title, closable, dialogOptions);

    this.message = message;
    this.details = details;
    this.sourceFile = sourceFile;
    // The path text is computed once here for display; the Copy action reads sourceFile directly
    // instead.
    this.filePath = com.miratra.util.io.FileUtil.toPathString(sourceFile);
  }

  @Override
  protected void createButtons(@NotNull final ButtonBar buttonBar)
  {
    final Button closeButton;
    if(this.closeControl.isEnabled())
    {
      closeButton = buttonBar.createButton(this.closeControl, ButtonRole.CANCEL);
    }
    else
    {
      closeButton = null;
    }
    // The force-exit button is always added, so a dialog whose close control is disabled still has
    // a way out.
    final Button forceButton = createForceExitButton(buttonBar);

    setDefaultButton(closeButton!=null ? closeButton : forceButton);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite container)
  {
    final Composite parent = ControlUtil.createComposite(container);

    final Control messageText = MessageTextFactory.create(this.message, SwtBootstrap.getUiExecutor().getHeadlineFont(), parent);
    // The details text is given a width of 400 multiplied by Clipboard.getScale for the parent.
    final Control detailsText = MessageTextFactory.create(this.details, SwtBootstrap.getUiExecutor().getSubheadlineFont(), 400* Clipboard.getScale(parent), parent);

    final Button copyButton = ButtonCreator.create(new CopyFilePathAction(this, "Copy", parent), parent);
    ButtonCollector.getInstance().register(copyButton);

    final Text valueText = new Text(parent, SWT.READ_ONLY | SWT.BORDER);
    valueText.setText(this.filePath);

    // Five columns: image, gap, fill column for the texts and path, label gap, button. Three
    // content rows are separated by large gaps, so content sits at rows 0, 2 and 4. The image
    // spans all five rows in column 0, the message and details each span columns 2 to 4, and the
    // path field in column 2 shares row 4 with the Copy button in column 4.
    final TableGrid grid = TableGrid.create(parent);
    grid.addColumn();
    grid.addGapColumn();
    grid.addFillColumn();
    grid.addLabelGapColumn();
    grid.addColumn();
    grid.addRow();
    grid.addLargeGapRow();
    grid.addRow();
    grid.addLargeGapRow();
    grid.addRow();
    grid.addControl(ControlUtil.createImageLabel(Images.getErrorImage(), parent), 0, 0, 5, 1, true, true, false, true);
    grid.addControl(messageText, 0, 2, 1, 3);
    grid.addControl(detailsText, 2, 2, 1, 3);
    grid.addControl(valueText, 4, 2, 1, 1, false, true, false, true);
    grid.addControl(copyButton, 4, 4);

    return parent;
  }
}
