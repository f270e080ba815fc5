/*
 * Holds four pixel distances, one per side of a control, fixed once built; NONE is the shared
 * instance with no space.
 */
package nortania;

/**
 * Space around a control in pixels.
 */
public final class Margins {
    public static final Margins NONE = new Margins(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
