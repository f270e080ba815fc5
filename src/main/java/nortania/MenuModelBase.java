package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A menu whose items are computed each time it is shown.
 */
public abstract class MenuModelBase extends MenuModel {
    protected MenuModelBase() {
        super();
    }

    protected MenuModelBase(String title) {
        super(title);
    }

    @Override
    protected abstract void populate(@NotNull MenuSink sink);
}
