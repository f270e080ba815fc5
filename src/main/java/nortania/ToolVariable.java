package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The variables an external tool's parameters may contain; each is written as ${NAME} and replaced
 * by the entries the tool runs on when it is started.
 */
public enum ToolVariable {
  /**
   * The selected file, one run per file.
   */
  FILE,
  /**
   * The directory shown in the panel.
   */
  DIRECTORY,
  /**
   * All selected entries at once.
   */
  SELECTION;

  /**
   * The name inside the braces, e.g. "FILE".
   */
  @NotNull
  public String getName() {
    return name();
  }

  /**
   * The text to put into a parameter line, e.g. "${FILE}".
   */
  @NotNull
  public String getPlaceholder() {
    return "${" + name() + "}";
  }
}
