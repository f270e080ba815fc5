/*
 * Builds the retry warning dialog for showErrorChoice. It offers Retry alone, or Retry, Skip and
 * Skip All when skipping is allowed. The list order fixes the indices showErrorChoice maps, so
 * without skipping only Retry exists, at index 0.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RetryChoiceTask extends ChoiceTask {
    final boolean allowSkip;
    /**
     * The dialog's message line; the window title comes from the owner's title.
     */
    final String title;
    final String message;
    final FileErrorHandler owner;

    RetryChoiceTask(FileErrorHandler owner, boolean allowSkip, String title, String message) {
        this.owner = owner;
        this.allowSkip = allowSkip;
        this.title = title;
        this.message = message;
    }

    @Override
    @NotNull
    protected ButtonDialog createDialog() {
        List<String> choices = new ArrayList<>();
        choices.add("Retry");
        if (allowSkip) {
            choices.add("Skip");
            choices.add("Skip All");
        }

        ButtonDialog dialog = ButtonDialogFactory.create(DialogKind.WARNING, owner.title, title, message, choices, 0, owner.dialogOptions);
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
