package nortania;

/**
 * Sends one statistics report; subclasses collect what they report in {@link #sendStatistics()}.
 */
public abstract class StatisticsTask {
	protected StatisticsTask(boolean freshSession) {
	}

	protected abstract void sendStatistics();
}
