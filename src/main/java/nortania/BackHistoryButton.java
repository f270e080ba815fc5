/*
 * Enablement follows the active panel's history and is rechecked on each context change.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Goes back to the root the active panel showed before.
 */
public final class BackHistoryButton extends BaseAction {
    public BackHistoryButton(@NotNull ActionContext context) {
        super(context);
        // Registers the context listener and computes the first enabled state.
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // Replaces the base root check, so only the panel's history decides.
        return context.getActivePanel().canGoBack();
    }

    @Override
    protected void execute(@NotNull ActionContext context) {
        context.getActivePanel().goBack();
    }
}
