package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Goes forward again to a root the active panel went back from.
 */
public final class ForwardHistoryButton extends BaseAction {
    public ForwardHistoryButton(@NotNull ActionContext context) {
        super(context);
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        return context.getActivePanel().canGoForward();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        context.getActivePanel().goForward();
    }
}
