package nortania;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Adds behaviour to a table once its columns exist.
 */
public interface TableCustomizer {
    void customize(@NotNull Table table, @NotNull TableSettings settings);
}
