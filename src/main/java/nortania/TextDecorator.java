package nortania;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adjusts the label of a selected cell before it is drawn, for example to fit the cell width.
 */
public interface TextDecorator {
    /**
     * Draws labels unchanged.
     */
    TextDecorator DEFAULT = new TextDecorator() {
        @Override
        @NotNull
        public String decorateText(@Nullable String text, int width, @NotNull GC gc) {
            return text != null ? text : "";
        }

        @Override
        public void decorateLayout(@NotNull TextLayout layout, int width, @NotNull GC gc) {
        }
    };

    @NotNull
    String decorateText(@Nullable String text, int width, @NotNull GC gc);

    void decorateLayout(@NotNull TextLayout layout, int width, @NotNull GC gc);
}
