package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the active panel's root its own remembered sorting, or removes it again and returns to
 * the default sorting.
 */
public final class RememberSortingForDirAction extends BaseAction {
    private final SortingSettings settings;

    public RememberSortingForDirAction(@NotNull SortingSettings settings, @NotNull ActionContext context) {
        super(context);
        this.settings = settings;
        init();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public boolean isChecked() {
        return settings.hasSorting(context.getRoot());
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        final FilePanel panel = context.getActivePanel();
        final List<SortKey> defaults = settings.swapSorting(context.getRoot(), panel.getSorting());
        if (defaults != null) {
            panel.setSorting(defaults);
        }
        fireChanged();
    }
}
