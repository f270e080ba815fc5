/*
 * Returns a point's horizontal component, so shared sizing code can measure columns.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class WidthMeasure implements Measure {
    @Override
    public String toString() {
        return "width";
    }

    @Override
    public int measure(@NotNull Point point) {
        return point.x;
    }
}
