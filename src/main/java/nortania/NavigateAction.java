/*
 * Leaves a removable root for that root's parent. canExecute requires getRoot().isRemovable() on
 * top of the base rules, and execute does nothing when the root has no parent.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class NavigateAction extends BaseAction {
    public NavigateAction(ActionContext context) {
        super(context);
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(0);
        }

        return super.canExecute(context) && context.getRoot().isRemovable();
    }

    protected void execute(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(1);
        }

        Progress panel = context.getProgress();
        FileRoot root = context.getRoot();
        FileRoot parent = root.getParent();
        if (parent != null) {
            // The root's own path is passed first and the parent root second; both calls are
            // skipped together when there is no parent.
            panel.navigateTo(root.getPath());
            panel.navigateTo(parent);
        }
    }

    @Override
    protected void executeGeneric(@NotNull Object context) {
        execute((ActionContext) context);
    }

    @Override
    protected boolean canExecuteGeneric(@NotNull Object context) {
        return canExecute((ActionContext) context);
    }

    private static void throwNullArgument(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    }
}
