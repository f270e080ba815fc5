package nortania;

/**
 * Same as {@link TimeUtil#sleep(double)}.
 */
public final class Sleeper {
    public static void sleepSeconds(double seconds) {
        TimeUtil.sleep(seconds);
    }
}
