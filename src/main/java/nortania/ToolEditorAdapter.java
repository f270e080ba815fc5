/*
 * Connects a ToolsPage's tool table to the generic item editor. Items come from the table's tool
 * list. add and edit cast the untyped item to ExternalTool and open a ToolEditor dialog, passing
 * the appender or the afterEdit callback on to showAdd or showEdit.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

class ToolEditorAdapter implements ItemEditor {
  final ToolsPage owner;

  ToolEditorAdapter(final ToolsPage owner) {
    this.owner = owner;
  }

  @Override
  public ToolList getItems() {
    return owner.toolTable.getTools();
  }

  public void addTool(
      final ItemChooser chooser,
      @Nullable final ExternalTool tool,
      final ItemAppender appender) {
    final ToolEditor editor = new ToolEditor(Messages.addLabel(), "Add tool", owner.context);
    // tool may be null here; it goes to showAdd as is.
    editor.showAdd(tool, appender);
  }

  public void editTool(
      final ExternalTool tool,
      final ItemChooser chooser,
      final Runnable afterEdit) {
    final ToolEditor editor = new ToolEditor(Messages.editLabel(), "Edit tool", owner.context);
    editor.showEdit(tool, afterEdit);
  }

  @Override
  public void edit(final Object tool, final ItemChooser chooser, final Runnable afterEdit) {
    // An item that is not an ExternalTool fails with ClassCastException.
    editTool((ExternalTool) tool, chooser, afterEdit);
  }

  @Override
  public void add(final ItemChooser chooser, @Nullable final Object tool, final ItemAppender appender) {
    addTool(chooser, (ExternalTool) tool, appender);
  }
}
