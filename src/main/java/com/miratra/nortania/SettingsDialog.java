/*
 * show() builds a tabbed dialog with a file-manager page and a tools page and loads the view
 * settings into the first. On OK it saves both pages before the dialog closes. Once open() returns
 * OK, it calls the settings' fireChanged(), whose listener in Session refreshes every file manager
 * window. Cancel closes without saving or notifying.
 */
package com.miratra.nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

import nortania.ButtonAction;
import nortania.ButtonBar;
import nortania.ButtonBarUtil;
import nortania.ButtonCollector;
import nortania.ButtonRole;
import nortania.DialogOptions;
import nortania.FileManagerSettingsPage;
import nortania.FileOptions;
import nortania.Messages;
import nortania.PreferencesPage;
import nortania.ToolsPage;
import nortania.ViewSettings;

/**
 * The preferences dialog of the session (file manager and tools pages).
 */
final class SettingsDialog {
	/**
	 * The id given to the OK button's action, compared both in handleClose and with open()'s
	 * result. Cancel uses -1.
	 */
	private static final int OK = 0;

	private final Settings settings;

	SettingsDialog(@NotNull Settings settings) {
		this.settings = settings;
	}

	/**
	 * Shows the pages; OK stores them and tells the settings' change listeners.
	 */
	void show(@NotNull DialogOptions dialogOptions) {
		// Read once per show(), so load and save work on the same ViewSettings object.
		final ViewSettings viewSettings = new FileOptions(settings.getNode("view")).getViewSettings();
		final FileManagerSettingsPage fileManagerPage = new FileManagerSettingsPage();
		final ButtonBarUtil dialog = new ButtonBarUtil(SWT.DIALOG_TRIM | SWT.RESIZE, "Preferences", dialogOptions) {
			private ToolsPage toolsPage;

			@Override
			@NotNull
			protected Control createContent(@NotNull Composite parent) {
				final TabFolder folder = new TabFolder(parent, SWT.TOP);
				// Built here rather than beside the file-manager page because it takes
				// DialogOptions on the dialog's shell, which exists only once content is being
				// created.
				toolsPage = new ToolsPage(settings.getNavigationSettings().getToolSettings(), new DialogOptions(getShell()));
				final ButtonCollector buttons = ButtonCollector.create();
				for (PreferencesPage page : new PreferencesPage[] {fileManagerPage, toolsPage}) {
					final TabItem item = new TabItem(folder, SWT.NONE);
					item.setText(page.getTitle());
					item.setControl(page.createControl(folder));
					page.registerButtons(buttons);
				}
				// Called after every page has registered its buttons. The file-manager page is
				// loaded only after its controls exist.
				buttons.finish();
				fileManagerPage.load(viewSettings);
				return folder;
			}

			@Override
			protected void createButtons(@NotNull ButtonBar buttonBar) {
				registerDefault(buttonBar.createButton(new ButtonAction(this, "OK", OK), ButtonRole.AFFIRMATION));
				buttonBar.createButton(new ButtonAction(this, Messages.getCancel(), -1), ButtonRole.CANCEL);
			}

			@Override
			protected void handleClose(int id) {
				// The pages are saved before super.handleClose closes the dialog. toolsPage is set
				// in createContent, so this depends on the content having been created.
				if (id == OK) {
					fileManagerPage.save(viewSettings);
					toolsPage.save();
				}
				super.handleClose(id);
			}
		};
		if (dialog.open() == OK) {
			settings.fireChanged();
		}
	}
}
