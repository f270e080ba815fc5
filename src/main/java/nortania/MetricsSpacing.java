package nortania;

/**
 * Dialog margins in pixels; gap is the margin on the right.
 */
public final class MetricsSpacing {
   public final int marginLeft;
   public final int marginTop;
   public final int marginBottom;
   public final int gap;

   public MetricsSpacing(final int marginLeft, final int marginTop, final int marginBottom, final int gap) {
      this.marginLeft = marginLeft;
      this.marginTop = marginTop;
      this.marginBottom = marginBottom;
      this.gap = gap;
   }
}
