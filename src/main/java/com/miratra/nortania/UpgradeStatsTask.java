/*
 * Sends usage statistics once, from its constructor, adding an upgradefailure parameter only when
 * the upgrade outcome is known.
 */
package com.miratra.nortania;

import java.util.HashMap;
import java.util.Map;

import nortania.AppInfo;
import nortania.StatisticsFlush;
import nortania.StatisticsKey;
import nortania.StatisticsRecord;
import nortania.StatisticsTask;

class UpgradeStatsTask extends StatisticsTask {
	final Session session;

	final Boolean upgradeSucceeded;

	UpgradeStatsTask(Session session, boolean freshSession, Boolean upgradeSucceeded) {
		super(freshSession);
		this.session = session;
		this.upgradeSucceeded = upgradeSucceeded;

		// Called last in the constructor, after both fields it reads have been set.
		sendStatistics();
	}

	@Override
	protected void sendStatistics() {
		final Map<String, String> parameters = new HashMap<String, String>();

		if (upgradeSucceeded != null) {
			// null adds nothing; false gives "on" and true gives "off".
			parameters.put("upgradefailure", !upgradeSucceeded.booleanValue() ? "on" : "off");
		}

		StatisticsFlush.flush();

		final StatisticsRecord record = new StatisticsRecord(StatisticsKey.DEFAULT, null);

		// Preparation is enabled only in a development build with statistics turned on in
		// preferences.
		session.statistics.prepare(AppInfo.getInstance().isDevelopmentBuild() && session.settings.getPreferences().getStatistics().isEnabled(), record);
		session.statistics.send(session.getInstallDir(), record, parameters);
	}
}
