package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * An action shown in the file manager's menus, toolbar and context menu.
 */
public abstract class UiAction extends Action {
    protected UiAction() {
        super();
    }

    protected UiAction(@Nullable String label) {
        super(label);
    }
}
