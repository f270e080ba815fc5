/*
 * Disables itself, then has the dialog dispose the display and exit the process.
 */
package nortania;

class ForceExitAction extends Action
{
  final ExitableDialog dialog;

  ForceExitAction(final ExitableDialog dialog, final String name)
  {
    super(name);

    this.dialog = dialog;
  }

  @Override
  protected void perform()
  {
    setEnabled(false);
    this.dialog.forceExit();
  }
}
