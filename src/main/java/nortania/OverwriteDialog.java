package nortania;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether a copy goes on after a failure. The answer is the button index: 0 Skip (this
 * failure only), 1 Skip All (the same kind of failure is skipped from now on without asking); -1
 * when the dialog was closed, which stops the copy.
 */
class OverwriteDialog extends ChoiceTask {
    private final OverwritePrompt owner;
    private final String text;
    private final String detail;

    OverwriteDialog(@NotNull OverwritePrompt owner, @NotNull String text, @NotNull String detail) {
        this.owner = owner;
        this.text = text;
        this.detail = detail;
    }

    int showDialog() {
        return choose();
    }

    @Override
    @NotNull
    protected ButtonDialog createDialog() {
        return ButtonDialogFactory.create(DialogKind.WARNING, owner.title, text, detail, Arrays.asList("Skip", "Skip All"), 0, owner.dialogOptions);
    }
}
