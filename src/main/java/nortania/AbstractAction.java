package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A dialog's on-OK callback: the dialog calls invoke() when the user confirms. Subclasses
 * override run(), execute() or onConfirm().
 */
public abstract class AbstractAction extends Action {
    protected AbstractAction() {
        super();
    }

    protected AbstractAction(@Nullable String label) {
        super(label);
    }

    @Override
    protected void execute() {
        onConfirm();
    }

    protected void onConfirm() {
    }
}
