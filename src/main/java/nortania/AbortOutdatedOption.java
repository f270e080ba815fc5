/*
 * Declares the setting SwtBootstrap reads to abort on outdated SWT.
 */
package nortania;

class AbortOutdatedOption extends @SettingAnnotation( key = "swt.abortForOutdatedVersion", def = true, desc = "Abort if an outdated SWT version has been detected." ) SettingDefinition
{
}
