package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.DialogOptions;

/**
 * The preferences dialog of the session (file manager and tools pages).
 */
final class SettingsDialog {
	private final Settings settings;

	SettingsDialog(@NotNull Settings settings) {
		this.settings = settings;
	}

	void show(@NotNull DialogOptions dialogOptions) {
		throw new UnsupportedOperationException("not yet");
	}
}
