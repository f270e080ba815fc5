/*
 * When the search dialog is confirmed, copies its pattern and case flag into the finder, refreshes
 * the find-next action, then searches forward from the current selection.
 */
package nortania;

class FindDialogConfirmAction extends AbstractAction
{
  final SearchPatternDialog dialog;
  final FindInTextAction finder;

  FindDialogConfirmAction(final FindInTextAction finder, final SearchPatternDialog dialog)
  {
    super();

    this.finder = finder;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirm()
  {
    this.finder.searchText = this.dialog.pattern;
    this.finder.ignoreCase = this.dialog.ignoreCase;
    this.finder.nextAction.updateEnabledState(); // refresh the "find next" action's enabled state
    this.finder.findNext();
  }
}
