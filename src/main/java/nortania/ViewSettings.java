/*
 * Exposes four boolean display options. Each one is a BooleanSetting bound to the given
 * preferences node under its own key. Every getter and setter simply delegates to its setting, so
 * the stored value is read and written there.
 */
package nortania;

/**
 * Manages various view settings of the UI like showing dirs in [] brackets or how to display the file size.
 *
 */
public final class ViewSettings {
  private final BooleanSetting showDirsInBrackets;
  private final BooleanSetting showExtensionSeparately;
  private final BooleanSetting showCompactSize;
  private final BooleanSetting showHiddenFiles;

  /**
   * The second argument differs per option. It is false for brackets and separate extensions, and
   * true for compact size and hidden files.
   */
  ViewSettings(PreferencesNode settings) {
    showDirsInBrackets = new BooleanSetting("showDirsInBrackets", false, settings);

    showExtensionSeparately = new BooleanSetting("showExtensionSeparately", false, settings);

    showCompactSize = new BooleanSetting("showCompactSize", true, settings);

    showHiddenFiles = new BooleanSetting("showHiddenFiles", true, settings);
  }

  public boolean isShowDirsInBrackets() {
    return showDirsInBrackets.get();
  }

  public void setShowDirsInBrackets(boolean showDirsInBrackets) {
    this.showDirsInBrackets.set(showDirsInBrackets);
  }

  public boolean isShowExtensionSeparately() {
    return showExtensionSeparately.get();
  }

  public void setShowExtensionSeparately(boolean showExtensionSeparately) {
    this.showExtensionSeparately.set(showExtensionSeparately);
  }

  public boolean isShowCompactSize() {
    return showCompactSize.get();
  }

  public void setShowCompactSize(boolean showCompactSize) {
    this.showCompactSize.set(showCompactSize);
  }

  public boolean isShowHiddenFiles() {
    return showHiddenFiles.get();
  }

  public void setShowHiddenFiles(boolean showHiddenFiles) {
    this.showHiddenFiles.set(showHiddenFiles);
  }
}
