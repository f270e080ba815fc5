/*
 * Writes four info lines to the "nortania.system" logger: Java vendor, version and home; VM name
 * and version; OS name, version and architecture; and the JVM's input arguments joined by spaces.
 * An unset property shows as "null".
 */
package nortania;

import java.lang.management.ManagementFactory;

/**
 * Logs which Java runs the program and with which arguments.
 */
public final class JvmInfo {
	public static void log() {
		final NamedLogger logger = LoggerFactory.getLogger("nortania.system");
		logger.info("Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + " (" + System.getProperty("java.home") + ")");
		logger.info("VM: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
		logger.info("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		logger.info("JVM arguments: " + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()));
	}
}
