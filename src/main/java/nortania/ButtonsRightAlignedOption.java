/*
 * Setting definition, declared through its annotation, for placing confirmation buttons next to
 * the aborting button; ButtonBar reads it.
 */
package nortania;

class ButtonsRightAlignedOption extends @SettingAnnotation(key = "dialog.buttonsRightAligned", def = false, desc = "Configures whether the confirmation buttons in a dialog should be right beside the aborting button.") SettingDefinition {
}
