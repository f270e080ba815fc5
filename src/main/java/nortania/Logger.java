package nortania;

/**
 * The logger of the pack code (ZipPacker).
 */
final class Logger {
	static final Logger2 log = LoggerFactory.getLogger("pack");
}
