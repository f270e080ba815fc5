package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The item chooser of the tools page; its items are ExternalTools.
 */
final class ToolTable extends ItemChooser {

  ToolTable(@NotNull Composite parent, @NotNull ItemEditor editor, @NotNull List<? extends TextColumn> columns) {
    super(parent, editor, columns);
  }

  /**
   * A new list with the tools in the table's order; changing it does not change the table.
   */
  @NotNull
  ToolList getTools() {
    final ToolList tools = new ToolList();
    for (Object item : getItems()) {
      tools.add((ExternalTool) item);
    }
    return tools;
  }
}
