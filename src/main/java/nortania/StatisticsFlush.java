package nortania;

import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Writes out what the statistics log holds, before a report is sent.
 */
public final class StatisticsFlush {
	public static void flush() {
		for (Handler handler : Logger.getLogger("statistics").getHandlers()) {
			handler.flush();
		}
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			handler.flush();
		}
	}
}
