package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the target name or path of one file. A bare name is resolved against the directory of
 * the source file, so it names a copy beside it.
 */
public class NamePromptDialog extends PathPromptDialog {
    public NamePromptDialog(@NotNull Path sourcePath, @NotNull Path targetPath, @NotNull String title, @NotNull String header,
            @NotNull String message, @NotNull String okText, @NotNull DialogOptions options) {
        super(sourcePath, targetPath, true, title, header, message, okText, options);
    }

    @Override
    @NotNull
    protected Path getBase() {
        final Path base = super.getBase();
        final Path parent = base.getParent();
        return parent != null ? parent : base;
    }
}
