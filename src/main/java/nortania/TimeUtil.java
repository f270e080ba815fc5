package nortania;

/**
 * Sleeping for a number of seconds.
 */
public final class TimeUtil {
    /** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
    public static void sleep(double seconds) {
        if (seconds <= 0) {
            return;
        }
        try {
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
