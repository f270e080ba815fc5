package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the active panel's sorting (for its root when it has its own, else as the default).
 */
public final class RememberSortingAction extends BaseAction {
    private final SortingSettings settings;

    public RememberSortingAction(@NotNull SortingSettings settings, @NotNull ActionContext context) {
        super(context);
        this.settings = settings;
        init();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        settings.setSorting(context.getRoot(), context.getActivePanel().getSorting());
    }
}
