package nortania;

/**
 * Sends one statistics report; subclasses collect what they report in {@link #sendStatistics()}.
 */
public abstract class StatisticsTask {
	private final boolean freshSession;

	protected StatisticsTask(boolean freshSession) {
		this.freshSession = freshSession;
	}

	/**
	 * True for the first report of a session.
	 */
	public boolean isFreshSession() {
		return freshSession;
	}

	protected abstract void sendStatistics();
}
