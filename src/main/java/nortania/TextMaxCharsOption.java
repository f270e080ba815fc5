/*
 * Declares viewer.text.maxChars, default 10000000, applied without restart; ViewerLineLimiter
 * stops passing text lines past it.
 */
package nortania;

class TextMaxCharsOption extends @Option(
        key = "viewer.text.maxChars",
        def = 10000000,
        needsRestart = false,
        desc = "This option configures the maximum char count displayed in the file manager's internal viewer for " +
                "text display (to prevent out-of-memory errors)."
) OptionKey {
}
