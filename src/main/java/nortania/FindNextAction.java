/*
 * Repeats the finder's last search; it can run only once the finder holds a pattern.
 */
package nortania;

class FindNextAction extends Action
{
  final FindInTextAction finder;

  FindNextAction(final FindInTextAction finder)
  {
    super();

    this.finder = finder;
  }

  @Override
  protected boolean canPerform()
  {
    return this.finder.searchText!=null;
  }

  @Override
  protected void perform()
  {
    this.finder.findNext();
  }
}
