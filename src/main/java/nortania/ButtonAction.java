package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog button: pressing it closes the dialog with the button's id as the result, while the
 * action is enabled.
 */
public class ButtonAction extends Action {
    private final Dialog dialog;
    private final int id;

    public ButtonAction(@NotNull Dialog dialog, @NotNull String label, int id) {
        super(label);
        this.dialog = dialog;
        this.id = id;
    }

    /**
     * The state last set through setEnabled.
     */
    @Override
    public boolean isEnabled() {
        return isAvailable();
    }

    @Override
    protected void execute() {
        dialog.handleClose(id);
    }
}
