/*
 * Provides find and find-next for a StyledText editor. perform opens a SearchPatternDialog
 * prefilled from a single-line selection or the last pattern. On confirmation,
 * FindDialogConfirmAction writes the new pattern and case flag back here and calls findNext.
 * findNext searches forward from the selection end and selects the first match or shows a popup.
 * The pattern is shared with the FindNextAction from createFindNextAction, which can run only
 * while a pattern is set.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.Nullable;

public class FindInTextAction extends Action
{
  private final PopupNotifier notifier;
  private final StyledText editor;
  private final DialogOptions parentContext;
  @Nullable
  String searchText;
  boolean ignoreCase = true;
  Action nextAction;

  public FindInTextAction(@Nullable final String searchText, final boolean matchCase, final StyledText editor, final DialogOptions parentContext)
  {
    super();

    this.notifier = new PopupNotifier();

    this.editor = editor;
    this.parentContext = parentContext;

    this.searchText = searchText;
    // ignoreCase defaults to true; matchCase only takes effect when an initial pattern is given.
    if(searchText!=null)
    {
      this.ignoreCase = !matchCase;
    }
  }

  @Override
  protected void perform()
  {
    final Point selection = this.editor.getSelection();
    final int firstLine = this.editor.getLineAtOffset(selection.x);
    final int secondLine = this.editor.getLineAtOffset(selection.y);
    final String enteredPattern;
    // The selection becomes the pattern only if it is non-empty and within one line. For example,
    // selecting "foo" inside a line prefills "foo", while an empty or multi-line selection falls
    // back to the previous pattern.
    if((selection.x!=selection.y) && (firstLine==secondLine))
    {
      enteredPattern = this.editor.getTextRange(selection.x, selection.y-selection.x);
    }
    else
    {
      enteredPattern = this.searchText;
    }

    final SearchPatternDialog searchPatternDialog = new SearchPatternDialog(enteredPattern, this.ignoreCase, this.parentContext);

    final AbstractAction confirmAction = new FindDialogConfirmAction(this, searchPatternDialog);
    searchPatternDialog.open(confirmAction);
  }

  public Action createFindNextAction()
  {
    this.nextAction = new FindNextAction(this);
    this.nextAction.updateEnabledState();
    return this.nextAction;
  }

  final void findNext()
  {
    if(this.searchText!=null)
    {
      String actualPattern = this.searchText;
      if(this.ignoreCase)
      {
        actualPattern = actualPattern.toLowerCase();
      }
      // The search starts at the selection end, so after a match is selected the next call
      // continues past it instead of finding it again.
      final int currentOffset = this.editor.getSelection().y;
      final int length = this.editor.getCharCount();
      String remainingText = this.editor.getTextRange(currentOffset, length-currentOffset);
      if(this.ignoreCase)
      {
        remainingText = remainingText.toLowerCase();
      }

      final int index = remainingText.indexOf(actualPattern);
      if(index<0)
      {
        this.notifier.show("No text found.", PopupPosition.BOTTOM_HALF, false, this.editor, () -> {});
      }
      else
      {
        // The index is relative to remainingText, so currentOffset is added. For example, a
        // selection ending at 10 with a match at index 5 selects from offset 15.
        this.editor.setSelectionRange(currentOffset+index, actualPattern.length());
        this.editor.showSelection();
      }
    }
  }
}
