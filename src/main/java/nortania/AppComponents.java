package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Every accessor is declared to return a non-null component.
 */
public interface AppComponents {
  @NotNull
  FileOptions getOptions();

  @NotNull
  ColorScheme getColors();

  @NotNull
  NavigationSettings getNavigation();

  @NotNull
  AppSettings getAppSettings();

  /**
   * The user-interface settings (key bindings) stored with the application settings.
   */
  @NotNull
  default UiSettings getUiSettings() {
    return UiSettings.of(getAppSettings());
  }
}
