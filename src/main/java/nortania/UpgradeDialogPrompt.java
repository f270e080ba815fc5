/*
 * A choice task that asks whether to install an already downloaded upgrade now, naming the version
 * from the holder and the build, with Upgrade Now as the confirming button. A null build prints as
 * null through string concatenation.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpgradeDialogPrompt extends ChoiceTask
{
	final InstallationUpdater updater;
	final Holder version;
	final Integer build;
	final DialogOptions context;

	UpgradeDialogPrompt( InstallationUpdater updater, Holder version, Integer build, DialogOptions context ) {
		this.updater = updater;
		this.version = version;
		this.build = build;
		this.context = context;
	}

	@Override
	@NotNull
	protected Dialog createDialog() {
		return new ConfirmDialog( "Upgrade " + UiStrings.getDisplayName(),
				"Do you want to upgrade " + UiStrings.getDisplayName() + " now?",
				"The new version " + version.get()
						+ " (build " + build + ") has been downloaded which needs to be installed.",
				"Upgrade Now",
				false,
				context
		);
	}
}
