package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action bound to the window's ActionContext. Subclasses override canExecute/execute with the
 * context, or the ...Generic pair that receives it as an Object. init() computes the enabled state
 * and refreshes it whenever the context's selection or location changes.
 */
public abstract class BaseAction extends UiAction {
    @NotNull
    protected final ActionContext context;

    protected BaseAction(@NotNull ActionContext context) {
        this(context, null);
    }

    protected BaseAction(@NotNull ActionContext context, @Nullable String label) {
        super(label);
        this.context = context;
    }

    @Override
    protected void init() {
        context.addChangeListener(this::updateEnabledState);
        super.init();
    }

    protected boolean canExecute(@NotNull ActionContext context) {
        return context.getRoot() != null;
    }

    protected void execute(@NotNull ActionContext context) {
    }

    protected boolean canExecuteGeneric(@NotNull Object context) {
        return canExecute((ActionContext) context);
    }

    protected void executeGeneric(@NotNull Object context) {
        execute((ActionContext) context);
    }

    @Override
    protected boolean canPerform() {
        return canExecuteGeneric(context);
    }

    @Override
    protected void perform() {
        executeGeneric(context);
    }
}
