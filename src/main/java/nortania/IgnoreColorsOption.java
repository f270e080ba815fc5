/*
 * Declares the setting CellTextRenderer reads to decide whether selected items drop their custom
 * foreground colors.
 */
package nortania;

class IgnoreColorsOption extends @SettingAnnotation( key = "ui.ignoreColorsIfSelected", def = false, desc = "Determines whether items with colored text in tree and table controls should show the foreground color when selected. Default is platform-specific." ) SettingDefinition
{
}
