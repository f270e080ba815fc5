/*
 * Copies the absolute path of the dialog's source file to the clipboard, using the display of the
 * composite it was created with.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;

class CopyFilePathAction extends Action
{
  final Composite parentComposite;
  final FilePathDialog dialog;

  CopyFilePathAction(final FilePathDialog dialog, final String name, final Composite parent)
  {
    super(name);

    this.dialog = dialog;
    this.parentComposite = parent;
  }

  @Override
  protected void perform()
  {
    Clipboard.copyText(this.dialog.sourceFile.getAbsolutePath(), this.parentComposite.getDisplay());
  }
}
