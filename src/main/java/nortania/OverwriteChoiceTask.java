/*
 * Builds the warning dialog for a target that already exists, with the question and description
 * taken from the owning handler. The button order Overwrite, Overwrite All, Skip, Skip All fixes
 * the indices 0 to 3 that resolveTarget switches on.
 */
package nortania;

import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

class OverwriteChoiceTask extends ChoiceTask {
    final Path source;
    final Path target;
    final FileErrorHandler owner;

    OverwriteChoiceTask(FileErrorHandler owner, Path source, Path target) {
        this.owner = owner;
        this.source = source;
        this.target = target;
    }

    @Override
    @NotNull
    protected ButtonDialog createDialog() {
        ButtonDialog dialog = ButtonDialogFactory.create(DialogKind.WARNING, owner.title, owner.getOverwriteQuestion(source), owner.describeOverwrite(target, source),
                Arrays.asList("Overwrite", "Overwrite All", "Skip", "Skip All"),
                0, owner.dialogOptions);
        // A null dialog from the factory becomes an IllegalStateException instead of being
        // returned.
        if (dialog == null) {
            throwNullReturn(0);
        }

        return dialog;
    }

    private static void throwNullReturn(int index) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
}
