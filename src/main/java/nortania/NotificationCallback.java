package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a notice has been closed for good (dismissed, replaced or timed out).
 */
@FunctionalInterface
public interface NotificationCallback
{
	void closed(@NotNull Notification notification);
}
