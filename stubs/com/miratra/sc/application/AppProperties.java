// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: the names of the system properties the application library reads.
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

public final class AppProperties {
	private static final String SOURCE_DIR_KEY = "application.settingsDir";

	/**
	 * The system property that points the settings directory somewhere else than its default place
	 * (a portable installation). The updater hands it on to the process it starts.
	 */
	@NotNull
	public static String getSourceDirKey() {
		return SOURCE_DIR_KEY;
	}
}
