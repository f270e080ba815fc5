package nortania;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines an external tool/command which can be applied to files matching its pattern.
 */
public final class ExternalTool {
  /**
   * Identifies this tool and is used as key for its shortcut. Assigned when the tools are saved if missing.
   */
  @Nullable
  ToolId toolId;
  private String name;
  String fileNamePattern;
  CommandLine commandLine;
  /**
   * The directory to work in or {@code null}.
   */
  @Nullable
  private String workingDirectory;
  /**
   * Is {@code true} if the command line refers to the file and to no other variable than the directory.
   */
  private boolean appliesToSelection;

  /**
   * Leaves every field unset. appliesToSelection stays false and commandLine stays null until
   * update is called.
   */
  public ExternalTool() {
  }

  ExternalTool(@Nullable ToolId toolId, String name, String fileNamePattern, String commandLine, String commandParams, @Nullable String workingDirectory) {
    this.toolId = toolId;
    this.name = name;
    this.fileNamePattern = fileNamePattern;
    this.commandLine = new CommandLine(commandLine, commandParams);
    this.workingDirectory = workingDirectory;
    updateApplicability();
  }

  /**
   * Reads the tool from its preferences node, with the keys ToolSettings writes: a missing pattern
   * matches every file and missing parameters are empty.
   */
  ExternalTool(@NotNull PreferencesNode preferences) {
    this(findToolId(preferences.getString("id", null)),
         preferences.getString("name", null),
         Preconditions.checkNotNull(preferences.getString("fileNamePattern", "*")),
         preferences.getString("command", null),
         preferences.getString("parameters", ""),
         preferences.getString("workingDirectory", null));
  }

  @Nullable
  private static ToolId findToolId(@Nullable String id) {
    return id != null ? ToolId.of("tool-" + id) : null;
  }

  /**
   * Returns the non-{@code null} identifier of this tool. It is used as key for shortcuts.
   */
  @NotNull
  public ToolId getToolId() {
    // Throws for a tool that has no id yet; setTools assigns missing ids when saving.
    return Preconditions.checkNotNull(toolId);
  }

  /**
   * Returns the name of this tool for the user interface.
   */
  public String getName() {
    return name;
  }

  /**
   * @return the filename pattern (e.g. "*.txt").
   */
  public String getFileNamePattern() {
    return fileNamePattern;
  }

  /**
   * @return The file name pattern the tool applies to or an empty String if the tool is not applicable to the
   * file selection.
   */
  public String getEffectivePattern() {
    return appliesToSelection ? fileNamePattern : "";
  }

  /**
   * @return the command specifying the external tool.
   */
  public CommandLine getCommand() {
    return commandLine;
  }

  /**
   * @return the directory to work in. May be {@code null}.
   */
  @Nullable
  public String getWorkingDirectory() {
    return workingDirectory;
  }

  /**
   * Update this tool with the specified information.
   */
  public void update(String name, String pattern, CommandLine command, @Nullable File workingDirectory) {
    this.name = name;
    this.fileNamePattern = pattern;
    this.commandLine = command;
    // A relative directory is stored as an absolute path.
    this.workingDirectory = workingDirectory != null ? workingDirectory.getAbsolutePath() : null;
    updateApplicability();
  }

  private void updateApplicability() {
    // Example: {FILE, DIRECTORY} applies; {DIRECTORY} alone does not; FILE plus any other variable
    // does not, whatever the order. No variables at all means the tool does not apply.
    final String FILE = Placeholder.FILE.getName();
    final String DIR = Placeholder.DIRECTORY.getName();
    Set<String> variables = commandLine.getVariables();
    // The reset is needed because update() reuses the same object, and a stale true could
    // otherwise remain.
    appliesToSelection = false;
    for (String var : variables) {
      if (FILE.equals(var)) {
        // the file variable makes the tool applicable
        appliesToSelection = true;
      } else if (DIR.equals(var)) {
        // the directory variable doesn't change the applicability
      } else {
        // any other variable makes the tool inapplicable
        appliesToSelection = false;
        break;
      }
    }
  }
}
