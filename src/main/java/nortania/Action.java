package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command shown as a menu item or a button. Subclasses override one of three hook sets:
 * execute(), perform()/canPerform() or run()/isEnabled(). The defaults chain run -> perform ->
 * execute and isEnabled -> canPerform, so whichever hook a subclass overrides is the one that
 * runs. Menus and buttons call invoke() and read isAvailable(); they follow label and state
 * changes through addChangeListener.
 */
public class Action {
    private static final Set<Action> tracked = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<Display> filteredDisplays = Collections.newSetFromMap(new WeakHashMap<>());
    @Nullable
    private static ActionScope scope;
    private static boolean refreshPending;

    @Nullable
    private String label;
    @Nullable
    private ToolId toolId;
    @Nullable
    private ActionDispatcher dispatcher;
    private boolean enabled = true;
    private boolean checked;
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    public Action() {
        this(null);
    }

    public Action(@Nullable String label) {
        this.label = label;
    }

    /**
     * Sets the scope in which initialized actions refresh their enabled state. With a scope set,
     * every key or mouse release and every focus change on a display re-evaluates the actions
     * that called init() there.
     */
    public static void init(@NotNull ActionScope actionScope) {
        scope = actionScope;
    }

    /**
     * Re-evaluates the enabled state of every action that called init().
     */
    public static void refreshAll() {
        final List<Action> actions;
        synchronized (tracked) {
            actions = new ArrayList<>(tracked);
        }
        for (Action action : actions) {
            action.updateEnabledState();
        }
    }

    /**
     * Computes the enabled state once and, when an action scope is set, keeps it current from
     * then on.
     */
    protected void init() {
        synchronized (tracked) {
            tracked.add(this);
        }
        final Display display = Display.getCurrent();
        if (scope != null && display != null && filteredDisplays.add(display)) {
            final Listener listener = event -> scheduleRefresh(display);
            display.addFilter(SWT.KeyUp, listener);
            display.addFilter(SWT.MouseUp, listener);
            display.addFilter(SWT.FocusIn, listener);
        }
        updateEnabledState();
    }

    /**
     * Ends what init() started: the action's window is gone, so its state is not asked again.
     */
    public final void untrack() {
        synchronized (tracked) {
            tracked.remove(this);
        }
    }

    private static void scheduleRefresh(Display display) {
        if (refreshPending || display.isDisposed()) {
            return;
        }
        refreshPending = true;
        display.asyncExec(() -> {
            refreshPending = false;
            refreshAll();
        });
    }

    // Hooks. Override one set.

    protected void run() {
        perform();
    }

    protected void perform() {
        execute();
    }

    protected void execute() {
    }

    protected boolean isEnabled() {
        return canPerform();
    }

    protected boolean canPerform() {
        return true;
    }

    /**
     * Runs the action if it is enabled, through its dispatcher when it has one.
     */
    public final void invoke() {
        if (!enabled) {
            return;
        }
        if (dispatcher != null) {
            dispatcher.dispatch(this);
        } else {
            runNow();
        }
    }

    /**
     * Runs the hook directly; used by dispatchers.
     */
    public final void runNow() {
        run();
    }

    /**
     * Recomputes the enabled state from the subclass's hook.
     */
    public final void updateEnabledState() {
        setEnabled(isEnabled());
    }

    /**
     * Recomputes the enabled state and tells the listeners even when nothing changed, so that
     * derived state such as isChecked() is shown again.
     */
    public final void refreshState() {
        enabled = isEnabled();
        fireChanged();
    }

    /**
     * The last computed or set enabled state.
     */
    public final boolean isAvailable() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fireChanged();
        }
    }

    /**
     * Whether the action is shown as a check item; toggles override it.
     */
    public boolean isCheckable() {
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            fireChanged();
        }
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
        fireChanged();
    }

    @Nullable
    public ToolId getToolId() {
        return toolId;
    }

    public void setToolId(@Nullable ToolId toolId) {
        this.toolId = toolId;
    }

    public void setDispatcher(@Nullable ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(@NotNull Runnable listener) {
        changeListeners.remove(listener);
    }

    protected final void fireChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    @Override
    public String toString() {
        return toolId != null ? toolId.getId() : String.valueOf(label);
    }
}
