/*
 * Holds four dialog margins in pixels as public final fields, set once by the constructor in the
 * order left, top, bottom, right, so bottom comes before right.
 */
package nortania;

/**
 * Dialog margins in pixels.
 */
public final class MetricsSpacing {
   public final int marginLeft;
   public final int marginTop;
   public final int marginBottom;
   public final int marginRight;

   public MetricsSpacing(final int marginLeft, final int marginTop, final int marginBottom, final int marginRight) {
      this.marginLeft = marginLeft;
      this.marginTop = marginTop;
      this.marginBottom = marginBottom;
      this.marginRight = marginRight;
   }
}
