/*
 * A checkable action that flips the toolbar's show-hidden flag and mirrors that flag in its own
 * check state.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles whether the panels list hidden files.
 */
public final class ShowHiddenAction extends UiAction {
    private final Toolbar toolbar;

    public ShowHiddenAction(@NotNull Toolbar toolbar) {
        this.toolbar = toolbar;
        setChecked(toolbar.isShowHidden());
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    protected void execute() {
        toolbar.setShowHidden(!toolbar.isShowHidden());
        // The check state is read back from the toolbar rather than negated locally, so it shows
        // what the toolbar actually holds.
        setChecked(toolbar.isShowHidden());
    }
}
