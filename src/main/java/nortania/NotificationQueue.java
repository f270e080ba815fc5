/*
 * Keeps at most one notice on screen, in an SWT popup, and a first-in-first-out line of waiting
 * ones. show and hide pass their work through onUiThread, which runs it on the UI thread, before
 * touching the shared fields current, waiting and popup. show replaces a shown or waiting notice
 * that has the same id, and fires closed on the one it replaces unless that is the same object.
 * hide removes a notice, and when it was the shown one, disposes the popup and displays the next
 * waiting notice. display builds and places the shell, then calls Notification.displayed so the
 * notice can schedule its auto-close, which checks isShown.
 */
package nortania;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows notices one at a time in a small window at the bottom right of the application's window
 * (or of the screen); the others wait in turn. A notice with the id of a shown or waiting one
 * replaces it. All methods may be called from any thread.
 */
public final class NotificationQueue
{
	private static final int WIDTH = 380;

	/**
	 * Notices in arrival order; each change to it happens inside a task run through onUiThread.
	 */
	private final Deque<Notification> waiting = new ArrayDeque<>();
	/**
	 * The notice whose popup is up, or null; display sets it before building the shell.
	 */
	@Nullable
	private Notification current;
	/**
	 * The shell of current; closePopup disposes it and sets it back to null.
	 */
	@Nullable
	private Shell popup;
	/**
	 * Shared by every popup's title once created, and rebuilt only after it was disposed.
	 */
	@Nullable
	private Font boldFont;

	/**
	 * Shows the notice now, or after those before it.
	 */
	public void show(@NotNull Notification notification) {
		onUiThread(() -> {
			// Same id as the shown notice: the popup is rebuilt at once instead of queued; showing
			// the same object again also rebuilds it.
			if (current != null && current.getId().equals(notification.getId())) {
				final Notification replaced = current;
				closePopup();
				current = null;
				// Re-showing the same object must not report it closed, since it stays live.
				if (replaced != notification) {
					replaced.fireClosed();
				}
				display(notification);
				return;
			}
			// Iterates a copy because remove changes the deque; every waiting entry with this id
			// is dropped, so the new notice joins at the end.
			for (Notification queued : waiting.toArray(new Notification[0])) {
				if (queued.getId().equals(notification.getId())) {
					waiting.remove(queued);
					if (queued != notification) {
						queued.fireClosed();
					}
				}
			}
			if (current == null) {
				display(notification);
			}
			else {
				waiting.addLast(notification);
			}
		});
	}

	/**
	 * Takes the notice off the screen or out of the line; the next one follows.
	 */
	public void hide(@NotNull Notification notification) {
		onUiThread(() -> {
			// Also takes out a notice that is still waiting; remove does nothing when it is
			// absent.
			waiting.remove(notification);
			if (current == notification) {
				closePopup();
				current = null;
				// The next waiting notice follows at once; on an empty deque pollFirst gives null
				// and the screen stays clear.
				final Notification next = waiting.pollFirst();
				if (next != null) {
					display(next);
				}
			}
		});
	}

	/**
	 * Whether the notice is on the screen now.
	 */
	public boolean isShown(@NotNull Notification notification) {
		// False as well once the shell was disposed by other means, e.g. together with its parent
		// shell.
		return current == notification && popup != null && !popup.isDisposed();
	}

	private void display(Notification notification) {
		// Display.getCurrent is null off the UI thread; then the method returns before setting
		// current.
		final Display display = Display.getCurrent();
		if (display == null || display.isDisposed()) {
			return;
		}

		current = notification;
		// Anchors the popup to the application's shell when there is one, else makes a top-level
		// shell on the display.
		final Shell parent = SwtBootstrap.getAppState() != null ? SwtBootstrap.getAppState().getDialogOptions().getShell() : null;
		final Shell shell = parent != null ? new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER) : new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		shell.setText(UiStrings.getDisplayName());
		// Three columns: an icon spanning two rows, the title, and the close link; the content
		// below spans the last two.
		final GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 10;
		shell.setLayout(layout);

		final Label icon = new Label(shell, SWT.NONE);
		icon.setImage(display.getSystemImage(notification.getKind().getSystemIcon()));
		icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));

		final Label title = new Label(shell, SWT.WRAP);
		// SWT labels read & as a mnemonic marker; doubling it shows it literally.
		title.setText(notification.getMessage().replace("&", "&&"));
		title.setFont(getBoldFont(title.getFont()));
		title.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		if (notification.isClosable()) {
			final Link close = new Link(shell, SWT.NONE);
			close.setText("<a>\u00D7</a>");
			close.setToolTipText("Close");
			close.addListener(SWT.Selection, event -> notification.close());
			close.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false));
		}
		else {
			// An empty zero-size cell fills the third column, so the content starts on the next
			// row.
			new Label(shell, SWT.NONE).setLayoutData(new GridData(0, 0));
		}

		final MessageBuilder builder = new MessageBuilder();
		notification.fillDialog(builder);
		final Link content = new Link(shell, SWT.WRAP);
		content.setText(builder.getText());
		content.addListener(SWT.Selection, event -> {
			// event.text carries the clicked link's id, which handleAction compares with its own
			// action ids.
			if (event.text != null) {
				notification.handleAction(event.text);
			}
		});
		final GridData contentData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		contentData.widthHint = WIDTH;
		content.setLayoutData(contentData);

		final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final Rectangle area = parent != null ? parent.getBounds() : display.getPrimaryMonitor().getClientArea();
		// Bottom right with a 16-pixel gap; e.g. an area of 0,0,1920x1080 and a size of 420x150
		// give x 1484 and y 914.
		shell.setBounds(area.x + area.width - size.x - 16, area.y + area.height - size.y - 16, size.x, size.y);
		popup = shell;
		shell.setVisible(true);
		// Comes after setVisible, so a close that autoClose schedules finds isShown true.
		notification.displayed();
	}

	private void closePopup() {
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
		popup = null;
	}

	private Font getBoldFont(Font font) {
		// Built from the font passed on first use; later calls return the cached font whatever
		// font they pass.
		if (boldFont == null || boldFont.isDisposed()) {
			final FontData[] data = font.getFontData();
			for (FontData fontData : data) {
				fontData.setStyle(SWT.BOLD);
			}
			boldFont = new Font(font.getDevice(), data);
			// Disposal is tied to the display and not to one popup, because later popups reuse the
			// font.
			Display.getCurrent().disposeExec(boldFont::dispose);
		}
		return boldFont;
	}

	private static void onUiThread(Runnable task) {
		// On the UI thread the task runs at once, so show and hide keep their call order; other
		// threads post it with asyncExec.
		if (SwtBootstrap.isSwtThread()) {
			task.run();
		}
		else {
			SwtBootstrap.asyncExec(task);
		}
	}
}
