package nortania;

/**
 * The logger of the pack code (ZipPacker).
 */
final class Logger {
	static final NamedLogger log = LoggerFactory.getLogger("pack");
}
