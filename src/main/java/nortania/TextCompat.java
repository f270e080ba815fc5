/*
 * Calls newer SWT methods where the running library has them and falls back to older ones when the
 * JVM throws NoSuchMethodError.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;

public class TextCompat {
    public static int getOffset(StyledText styledText, Point point) {
        try {
            return styledText.getOffsetAtPoint(point);
        } catch (NoSuchMethodError e) {
            try {
                // The fallback throws IllegalArgumentException for points off the text, mapped
                // here to -1.
                return styledText.getOffsetAtLocation(point);
            } catch (IllegalArgumentException e1) {
                return -1;
            }
        }

    }

    public static double getAverageCharWidth(FontMetrics fontMetrics) {
        try {
            return fontMetrics.getAverageCharacterWidth();
        } catch (NoSuchMethodError e) {
            return fontMetrics.getAverageCharWidth();
        }

    }
}
