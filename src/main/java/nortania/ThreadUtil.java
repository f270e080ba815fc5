package nortania;

import org.eclipse.swt.widgets.Display;

/**
 * Checks of the calling thread.
 */
public final class ThreadUtil {
    /** Fails unless called on the UI thread of a display. */
    public static void checkSwtThread() {
        if (Display.getCurrent() == null) {
            throw new InternalException("Not called on the UI thread: " + Thread.currentThread().getName());
        }
    }
}
