/*
 * Base for the three clipboard actions; the static factories build the name, full-path and
 * location variants. Each variant supplies getPathText, and copyPathText asks it for text from the
 * context's root and entry. That text goes to the clipboard of the host shell's display.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CopyPathAction extends BaseAction {
    private final TaskQueue host;

    /**
     * Subclasses return null when there is nothing to copy.
     */
    @Nullable
    protected abstract String getPathText(FileRoot file, @Nullable EntryInfo entry);

    public static UiAction createNameAction(ActionContext context, TaskQueue host) {
        return new CopyNameAction(context, host);
    }

    public static UiAction createFullPathAction(ActionContext context, TaskQueue host) {
        return new CopyFullPathAction(context, host);
    }

    public static UiAction createLocationAction(ActionContext context, TaskQueue host) {
        return new CopyLocationAction(context, host);
    }

    CopyPathAction(ActionContext context, TaskQueue host) {
        super(context);
        this.host = host;
        // init runs after host is assigned.
        init();
    }

    protected void copyPathText(@NotNull ActionContext context) {
        if (context == null) {
            throwNullArgument(0);
        }

        EntryInfo entry = context.getEntry();
        String pathText = this.getPathText(context.getRoot(), entry);
        // Empty text is not copied, so a missing entry leaves the clipboard as it was.
        if (!TextUtil.isEmpty(pathText)) {
            ClipboardUtil.copy(pathText, host.getShell().getDisplay());
        }

    }

    @Override
    protected void executeGeneric(@NotNull Object context) {
        copyPathText((ActionContext) context);
    }

    private static void throwNullArgument(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    }
}
