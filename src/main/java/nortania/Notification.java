package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice shown through a {@link NotificationQueue}: a headline (message), content that the
 * subclass fills in with text and links, and the handling of those links by action id. Once shown
 * it closes by itself after a while (not an error notice), which counts as displayed
 * ({@link #onDisplayed()}). Notices of one id replace each other; group names the kind of event.
 */
public abstract class Notification
{
	private static final String SNOOZE = "snooze";
	private static final String DISMISS = "dismiss";

	private final String id;
	private final String message;
	private final NotificationKind kind;
	@Nullable
	private final NotificationCallback callback;
	private final boolean closable;
	private final NotificationQueue queue;
	private boolean closed;

	protected Notification(@NotNull String id, @NotNull String group, @NotNull String message, @NotNull NotificationKind kind, @Nullable NotificationCallback callback,
			boolean closable, @NotNull NotificationQueue queue) {
		this.id = id;
		this.message = message;
		this.kind = kind;
		this.callback = callback;
		this.closable = closable;
		this.queue = queue;
	}

	/**
	 * Fills in the content below the headline.
	 */
	public abstract void fillDialog(@NotNull MessageBuilder dialog);

	/**
	 * A link of the content was clicked. Handles the snooze and dismiss links; subclasses handle
	 * their own links first.
	 */
	public void handleAction(@NotNull String actionId) {
		if (actionId.equals(createActionId(SNOOZE))) {
			setVisible(false);
			SwtBootstrap.timerExec((int) (DevMode.isEnabled() ? 60 * 1000L : 60 * 60 * 1000L), () -> {
				if (!closed) {
					show();
				}
			});
		}
		else if (actionId.equals(createActionId(DISMISS))) {
			close();
		}
	}

	/**
	 * The notice has been seen long enough (or its action was taken): by default it closes.
	 * Called on the UI thread.
	 */
	public void onDisplayed() {
		close();
	}

	/**
	 * Called when the notice appears; by default an error notice stays until it is closed, any
	 * other is displayed for 7 seconds.
	 */
	protected void autoClose() {
		if (kind != NotificationKind.ERROR) {
			scheduleClose(7);
		}
	}

	/**
	 * Calls {@link #onDisplayed()} after seconds, when the notice is still on the screen then.
	 */
	protected void scheduleClose(int seconds) {
		SwtBootstrap.timerExec(seconds * 1000, () -> {
			if (queue.isShown(this)) {
				onDisplayed();
			}
		});
	}

	/**
	 * Shows the notice through its queue; it may be shown again after it was hidden.
	 */
	public void show() {
		closed = false;
		queue.show(this);
	}

	/**
	 * Shows the notice (true) or takes it off the screen without closing it for good (false).
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			show();
		}
		else {
			queue.hide(this);
		}
	}

	/**
	 * Takes the notice away for good and tells the callback.
	 */
	public void close() {
		queue.hide(this);
		fireClosed();
	}

	/**
	 * An action id unique to this notice, for links of its content.
	 */
	@NotNull
	protected String createActionId(@NotNull String name) {
		return id + "#" + name;
	}

	protected void appendSeparator(@NotNull MessageBuilder dialog) {
		dialog.appendText("\u00A0|\u00A0");
	}

	protected void appendSnoozeLink(@NotNull MessageBuilder dialog) {
		dialog.appendLink("Remind Me Later", createActionId(SNOOZE));
	}

	protected void appendDismissLink(@NotNull MessageBuilder dialog) {
		dialog.appendLink("Dismiss", createActionId(DISMISS));
	}

	@NotNull
	public String getId() {
		return id;
	}

	@NotNull
	public String getMessage() {
		return message;
	}

	@NotNull
	public NotificationKind getKind() {
		return kind;
	}

	public boolean isClosable() {
		return closable;
	}

	/**
	 * Called by the queue once the notice is on the screen.
	 */
	void displayed() {
		autoClose();
	}

	void fireClosed() {
		if (closed) {
			return;
		}
		closed = true;
		if (callback != null) {
			callback.closed(this);
		}
	}
}
