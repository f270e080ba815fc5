package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editors files are opened with by "edit", read from the preferences list "edit" once, at
 * construction. Each part has the keys of an external tool.
 */
public final class EditTools {
  private final List<ExternalTool> editors = new ArrayList<>();

  public EditTools(@NotNull PreferencesList preferences) {
    preferences.forEachPart(part -> {
      final ExternalTool tool = new ExternalTool(part);
      // Parts without a name or a command are skipped, as in ToolSettings.
      if (tool.getName() != null && tool.getCommand().getCommand() != null) {
        editors.add(tool);
      }
    });
  }

  /**
   * Returns the first editor whose pattern matches the file name, or {@code null} if none does.
   */
  @Nullable
  public ExternalTool findEditor(@NotNull String fileName) {
    for (ExternalTool editor : editors) {
      final String pattern = editor.getFileNamePattern();
      if (!Hex.isEmpty(pattern) && Patterns.parse(pattern).doesMatch(fileName)) {
        return editor;
      }
    }
    return null;
  }
}
