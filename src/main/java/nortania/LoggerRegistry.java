package nortania;

/**
 * Same as {@link LoggerFactory}: one {@link Logger2} per area name.
 */
public class LoggerRegistry extends LoggerFactory {
}
