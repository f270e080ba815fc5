package nortania;

/**
 * Process-wide set-up that needs no display: system properties the libraries read, each only when
 * the command line has not set it.
 */
public final class GlobalInit {
	private GlobalInit() {
	}

	public static void init() {
		setDefault("java.net.useSystemProxies", "true");
		setDefault("jna.nosys", "true");
		LoggerFactory.getLogger("nortania.system").debug("global initialization done");
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}
}
