package nortania;

import java.util.ArrayList;

/**
 * A list of external tools, in the order their patterns are tried.
 */
public final class ToolList extends ArrayList<ExternalTool> {

  public ToolList() {
  }
}
