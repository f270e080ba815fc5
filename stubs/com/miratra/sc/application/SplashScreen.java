// A small working replacement of the maker's application library (com.miratra.sc.application),
// written from its callers: the start splash with a status text and a progress bar.
package com.miratra.sc.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.PackOptions;

/**
 * A borderless window centered on the primary monitor. It closes itself when the progress reaches
 * its total, when any other window is shown (a dialog or the main window) and with the display.
 * The returned progress sink may be used from any thread.
 */
public final class SplashScreen implements PackOptions {
	private final Display display;
	private final Shell shell;
	private final Label text;
	private final ProgressBar progress;
	private final Listener otherShellShown;

	private SplashScreen(@Nullable Image image, @NotNull Display display, int borderWidth) {
		this.display = display;
		shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = Math.max(0, borderWidth);
		layout.verticalSpacing = 0;
		shell.setLayout(layout);

		final Label imageLabel = new Label(shell, SWT.NONE);
		if (image != null) {
			imageLabel.setImage(image);
		}
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text = new Label(shell, SWT.NONE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		progress = new ProgressBar(shell, SWT.HORIZONTAL);
		progress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		shell.pack();
		final org.eclipse.swt.graphics.Rectangle area = display.getPrimaryMonitor().getClientArea();
		final org.eclipse.swt.graphics.Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);

		otherShellShown = (Event event) -> {
			if (event.widget instanceof Shell && event.widget != shell) {
				close();
			}
		};
		display.addFilter(SWT.Show, otherShellShown);
		shell.open();
		shell.update();
	}

	/**
	 * Shows the splash; call on the UI thread.
	 */
	@NotNull
	public static PackOptions show(@Nullable Image image, @NotNull Display display, int borderWidth) {
		return new SplashScreen(image, display, borderWidth);
	}

	@Override
	public void setText(@NotNull String status) {
		inUi(() -> {
			text.setText(status);
			shell.update();
		});
	}

	@Override
	public void setProgress(int done, int total) {
		inUi(() -> {
			if (total > 0 && done >= total) {
				close();
				return;
			}
			progress.setMaximum(Math.max(1, total));
			progress.setSelection(Math.max(0, done));
			shell.update();
		});
	}

	private void close() {
		if (!display.isDisposed()) {
			display.removeFilter(SWT.Show, otherShellShown);
		}
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	private void inUi(@NotNull Runnable runnable) {
		if (display.isDisposed()) {
			return;
		}
		final Runnable guarded = () -> {
			if (!shell.isDisposed()) {
				runnable.run();
			}
		};
		if (display.getThread() == Thread.currentThread()) {
			guarded.run();
		}
		else {
			try {
				display.asyncExec(guarded);
			}
			catch (org.eclipse.swt.SWTException e) {
				// the display went away meanwhile
			}
		}
	}
}
