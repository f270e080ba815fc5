package nortania;

/**
 * Told when a session starts, ends, pauses and resumes.
 */
public interface SessionListener {
	void onStart();

	void onSessionEnd();

	void onPause();

	void onResume();
}
