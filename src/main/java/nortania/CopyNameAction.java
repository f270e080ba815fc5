/*
 * Copies the current entry's bare name to the clipboard through copyPathText. It is enabled only
 * when the base rules pass and an entry is present.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyNameAction extends CopyPathAction {
    CopyNameAction(ActionContext context, TaskQueue host) {
        super(context, host);
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(0);
        }

        return super.canExecute(context) && context.getEntry() != null;
    }

    @Override
    @Nullable
    protected String getPathText(FileRoot file, @Nullable EntryInfo entry) {
        // A null entry gives null text, which copyPathText treats as nothing to copy.
        return entry != null ? entry.getName() : null;
    }

    @Override
    protected void executeGeneric(@NotNull Object context) {
        super.copyPathText((ActionContext) context);
    }

    @Override
    protected boolean canExecuteGeneric(@NotNull Object context) {
        return canExecute((ActionContext) context);
    }

    private static void throwNullArgument(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    }
}
