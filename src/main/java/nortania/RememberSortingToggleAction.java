/*
 * Two instances of this checkable action, one built with automatically true and one with false,
 * act as a radio pair over the settings' remember-automatically flag.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses between remembering the sorting automatically (whenever a column is clicked) and
 * manually (only through Remember Sorting).
 */
public final class RememberSortingToggleAction extends BaseAction {
    private final SortingSettings settings;
    /**
     * The mode this instance stands for: execute stores it, and isChecked compares the stored mode
     * against it.
     */
    private final boolean automatically;

    public RememberSortingToggleAction(@NotNull SortingSettings settings, @NotNull ActionContext context, boolean automatically) {
        super(context);
        this.settings = settings;
        this.automatically = automatically;
        init();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public boolean isChecked() {
        // Of a true and a false instance, exactly one shows checked.
        return settings.isRememberAutomatically() == automatically;
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        settings.setRememberAutomatically(automatically);
        fireChanged();
    }
}
