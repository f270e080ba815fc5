package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the directory, recent path and column settings of the application.
 */
public final class AppSettings {
  private final PreferencesNode settings;
  private final RecentPaths recentPaths;
  private final DirectorySettings leftDirSettings;
  private final DirectorySettings rightDirSettings;
  private final ColumnWidthSettings checkSumColumnSettings;

  public AppSettings(@NotNull PreferencesNode settings) {
    this.settings = settings;
    // Created first because both directory settings share this one instance, so both sides feed a
    // single recent list.
    this.recentPaths = new RecentPaths(settings.getChild("recentPaths"));
    this.leftDirSettings = new DirectorySettings(settings.getChild("dirLeft"), recentPaths);
    this.rightDirSettings = new DirectorySettings(settings.getChild("dirRight"), recentPaths);
    // Receives the top-level node and a key name, unlike the child nodes passed above.
    this.checkSumColumnSettings = new ColumnWidthSettings("checkSumColumnWidth", settings);
  }

  @NotNull
  public DirectorySettings getLeftDir() {
    return leftDirSettings;
  }

  @NotNull
  public DirectorySettings getRightDir() {
    return rightDirSettings;
  }

  @NotNull
  public RecentPaths getRecentPaths() {
    return recentPaths;
  }

  /**
   * @return {@code true} if the right side was used last.
   */
  public boolean isRightSideLastUsed() {
    // Anything other than "right", including a missing value, counts as the left side.
    return "right".equals(settings.getString("lastUsedSide", null));
  }

  public void setLastUsedSide(boolean rightUsed) {
    settings.setString("lastUsedSide", rightUsed ? "right" : "left");
  }

  public ColumnWidthSettings getCheckSumColumn() {
    return checkSumColumnSettings;
  }

  /**
   * The node these settings live in, for windows that keep their own values (PersistentDialog).
   */
  @NotNull
  public PreferencesNode getPreferences() {
    return settings;
  }
}
