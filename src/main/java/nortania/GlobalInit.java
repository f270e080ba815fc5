package nortania;

/**
 * Process-wide set-up that needs no display. The libraries need none, so the step is only logged.
 */
public final class GlobalInit {
	public static void init() {
		LoggerFactory.getLogger("nortania.system").debug("global initialization done");
	}
}
