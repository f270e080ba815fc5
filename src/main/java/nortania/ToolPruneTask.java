package nortania;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ToolPruneTask extends Action {
  final ToolsPage owner;

  ToolPruneTask(final ToolsPage owner, final String text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    final ToolList tools = owner.toolTable.getTools();
    // The snapshot is taken before addDefaultTools, so added holds only entries not in the table
    // before, and those are appended to the model.
    final HashSet existing = new HashSet(tools);
    ToolSettings.addDefaultTools(tools);
    final List added = new ArrayList(tools);
    added.removeAll(existing);
    owner.toolTable.getModel().addAll(added);
  }
}
