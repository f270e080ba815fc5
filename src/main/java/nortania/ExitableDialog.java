/*
 * Base for modal dialogs that have a close control and a force-exit button; the force-exit path
 * disposes the display and ends the process with status 1. Subclasses add the force-exit button
 * through createForceExitButton while building their button bar, and handleClose ignores close
 * requests while the close control is disabled.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public abstract class ExitableDialog extends ButtonBarUtil
{
  protected final ButtonAction closeControl;
  private final Action forceExitAction;

  protected ExitableDialog(final int style, @NotNull final String title, final boolean closable, final DialogOptions dialogOptions)
  {
    super(style|SWT.APPLICATION_MODAL, title, dialogOptions);

    // The title argument goes to the superclass; the shell title is then set to a fixed text.
    setShellTitle("Internal Error");

    this.closeControl = new ButtonAction(this, Messages.getCloseLabel(), -1);
    this.closeControl.setEnabled(closable);

    this.forceExitAction = new ForceExitAction(this, "Force Exit");
  }

  @Override
  protected void handleClose(final int id)
  {
    if(!this.closeControl.isEnabled())
    {
      return;
    }
    super.handleClose(id);
  }

  public void hideCloseControl()
  {
    // In developer mode the close control stays enabled, so the dialog can still be closed.
    if(PlatformFlags.developerMode)
    {
      return;
    }
    this.closeControl.setEnabled(false);
  }

  protected Button createForceExitButton(final ButtonBar buttonBar)
  {
    return buttonBar.createButton(this.forceExitAction, ButtonRole.AFFIRMATION_DANGEROUS);
  }

  protected void forceExit()
  {
    SwtBootstrap.disposeDisplay();
    System.exit(1);
  }
}
