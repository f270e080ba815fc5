package nortania;

/**
 * Extra pixels a TableGrid track reserves in addition to its size.
 */
public final class SpacingSpec {
    private final int pixels;

    public SpacingSpec(int pixels) {
        this.pixels = pixels;
    }

    public int getPixels() {
        return pixels;
    }
}
