/*
 * Selects one axis of a point, so one sizing routine serves both rows and columns.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

interface Measure {
    int measure(@NotNull Point point);
}
