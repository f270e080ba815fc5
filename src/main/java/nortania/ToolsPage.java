package nortania;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The preferences page of the external tools: a table of the tools with buttons to add, edit,
 * remove, reorder and add the default tools. The table works on copies; save() stores them.
 */
public final class ToolsPage implements PreferencesPage {
  /**
   * The window the tool editor dialogs belong to.
   */
  final DialogOptions context;
  private final ToolSettings toolSettings;
  ToolTable toolTable;

  public ToolsPage(@NotNull ToolSettings toolSettings, @NotNull DialogOptions context) {
    this.toolSettings = toolSettings;
    this.context = context;
  }

  @Override
  public String getTitle() {
    return "Tools";
  }

  @NotNull
  @Override
  public Control createControl(@NotNull final Composite parent) {
    final Composite composite = ControlUtil.createComposite(parent);
    composite.setLayout(new GridLayout(1, false));

    final TextColumn nameColumn = new TextColumn("Name") {
      @Override
      public String getLabel(@NotNull Object item) {
        return ((ExternalTool) item).getName();
      }
    };
    final TextColumn commandColumn = new TextColumn("Command") {
      @Override
      public String getLabel(@NotNull Object item) {
        return ((ExternalTool) item).getCommand().toString();
      }
    };
    toolTable = new ToolTable(composite, new ToolEditorAdapter(this),
                              Arrays.asList(nameColumn, new ToolLabelProvider(this, "Pattern"), commandColumn));
    toolTable.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    toolTable.addButton(new ToolPruneTask(this, "Add Defaults"));
    load();
    return composite;
  }

  @Override
  public void registerButtons(@NotNull final ButtonCollector buttonCollector) {
    toolTable.addButtonsTo(buttonCollector);
  }

  /**
   * Shows copies of the stored tools, so that edits stay on the page until save().
   */
  public void load() {
    final ToolList copies = new ToolList();
    for (ExternalTool tool : toolSettings.getTools()) {
      copies.add(new ExternalTool(tool.toolId, tool.getName(), tool.getFileNamePattern(), tool.getCommand().getCommand(),
                                  tool.getCommand().getParameters(), tool.getWorkingDirectory()));
    }
    toolTable.setItems(copies);
  }

  /**
   * Stores the tools as the table shows them.
   */
  public void save() {
    toolSettings.setTools(toolTable.getTools());
  }
}
