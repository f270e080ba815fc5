package nortania;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Applies a customizer only to tables whose settings name starts with a prefix ("" for all).
 */
final class NameColumnFilter implements TableCustomizer {
    private final TableCustomizer customizer;
    private final String prefix;

    NameColumnFilter(@NotNull TableCustomizer customizer, @NotNull String prefix) {
        this.customizer = customizer;
        this.prefix = prefix;
    }

    @Override
    public void customize(@NotNull Table table, @NotNull TableSettings settings) {
        if (settings.getName().startsWith(prefix)) {
            customizer.customize(table, settings);
        }
    }
}
