package nortania;

/**
 * Options of a SearchSupport. The default instance is the one every window uses.
 */
public final class SearchOptions {

    public SearchOptions() {
    }
}
