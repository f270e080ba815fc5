/*
 * Declares fileManager.minNameColumnWidth, default 150, applied without restart.
 */
package nortania;

class MinNameColumnWidthOption extends @Option(
    key = "fileManager.minNameColumnWidth",
    def = 150,
    needsRestart = false,
    desc = "This value defines the minimum width of the name column."
) OptionKey {
}
