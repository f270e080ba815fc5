package nortania;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A list of external tools, in the order their patterns are tried.
 */
public final class ToolList extends ArrayList<ExternalTool> {

  public ToolList() {
  }

  public ToolList(@NotNull Collection<? extends ExternalTool> tools) {
    super(tools);
  }
}
