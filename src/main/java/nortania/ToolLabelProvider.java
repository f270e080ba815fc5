package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The column shows each tool's effective pattern; descriptors must be ExternalTool.
 */
class ToolLabelProvider extends TextColumn {
  ToolLabelProvider(final ToolsPage owner, String def) {
    super(def);
    this.owner = owner;
  }

  final ToolsPage owner;

  public String labelOf(@NotNull final ExternalTool param) {
    return param.getEffectivePattern();
  }

  @Override
  public String getLabel(@NotNull final Object descriptor) {
    return labelOf((ExternalTool) descriptor);
  }
}
