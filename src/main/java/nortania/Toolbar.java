package nortania;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The file manager window's toolbar: a row of action buttons, plus the show-hidden state the
 * panels list by.
 */
public final class Toolbar {
    private final Composite composite;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private boolean showHidden;

    public Toolbar(@NotNull Composite parent, boolean showHidden) {
        composite = new Composite(parent, SWT.NONE);
        final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.marginTop = layout.marginBottom = 2;
        composite.setLayout(layout);
        this.showHidden = showHidden;
    }

    @NotNull
    public Composite getControl() {
        return composite;
    }

    @NotNull
    public Button addButton(@NotNull Action action) {
        return ButtonCreator.create(action, composite);
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    /**
     * Changes the state and tells the listeners (the window, which lists the panels again).
     */
    public void setShowHidden(boolean showHidden) {
        if (this.showHidden != showHidden) {
            this.showHidden = showHidden;
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }
}
