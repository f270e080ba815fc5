package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A menu whose items are computed each time it is shown.
 */
public abstract class MenuModelBase extends MenuModel {
    protected MenuModelBase() {
        super();
    }

    @Override
    protected abstract void populate(@NotNull MenuSink sink);
}
