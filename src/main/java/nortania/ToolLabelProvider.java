/*
 * A text column that labels each row with the tool's effective pattern, after casting the untyped
 * row to ExternalTool.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ToolLabelProvider extends TextColumn {
  ToolLabelProvider(final ToolsPage owner, String title) {
    super(title);
    this.owner = owner;
  }

  final ToolsPage owner;

  public String labelOf(@NotNull final ExternalTool tool) {
    return tool.getEffectivePattern();
  }

  @Override
  public String getLabel(@NotNull final Object descriptor) {
    return labelOf((ExternalTool) descriptor);
  }
}
