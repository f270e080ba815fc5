/*
 * Holds the file manager and file viewer tool settings, each built once from its own child
 * preferences node and returned as the same instance on every call.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class ExternalTools {
  private final ExternalTool fileManager;
  private final ExternalTool fileViewer;
  
  public ExternalTools(PreferencesNode preferences) {
    fileManager = new ExternalTool(preferences.getChild("fileManager"));
    fileViewer = new ExternalTool(preferences.getChild("fileViewer"));
  }

  public @NotNull ExternalTool getFileManager() {
    return fileManager;
  }
  
  public @NotNull ExternalTool getFileViewer() {
    return fileViewer;
  }
}
