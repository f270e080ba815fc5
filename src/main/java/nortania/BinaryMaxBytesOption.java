/*
 * Declares the viewer.binary.maxBytes option, default 65536, applied without restart;
 * FileViewerPanel ends its hex dump once this many bytes are shown.
 */
package nortania;

class BinaryMaxBytesOption extends @Option(
        key = "viewer.binary.maxBytes",
        def = 65536,
        needsRestart = false,
        desc = "This option configures the maximum byte count displayed in the file manager's internal viewer for " +
                "binary display (to prevent out-of-memory errors)."
) OptionKey {
}
