package nortania;

/**
 * Developer mode; the same switch as {@link PlatformFlags#developerMode}.
 */
public final class DevMode {
    public static boolean isEnabled() {
        return PlatformFlags.developerMode;
    }
}
