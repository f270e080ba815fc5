/*
 * A SessionListener that acts only when the session ends, clearing the session's activeListener
 * field; start, pause and resume do nothing.
 */
package com.miratra.nortania;

import nortania.SessionListener;

class SessionCloseListener implements SessionListener {
	final Session session;

	SessionCloseListener(Session session) {
		this.session = session;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSessionEnd() {
		session.activeListener = null;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
