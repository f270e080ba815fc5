package nortania;

/**
 * Same as {@link LoggerFactory}: one {@link NamedLogger} per area name.
 */
public class LoggerRegistry extends LoggerFactory {
}
