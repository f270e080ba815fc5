package nortania;

/**
 * Process-wide set-up that needs no display.
 */
public final class GlobalInit {
	public static void init() {
		LoggerFactory.getLogger("nortania.system").debug("global initialization done");
	}
}
