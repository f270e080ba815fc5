/*
 * Returns a point's vertical component, so shared sizing code can measure rows.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class HeightMeasure implements Measure {
    @Override
    public String toString() {
        return "height";
    }

    @Override
    public int measure(@NotNull Point point) {
        return point.y;
    }
}
