package nortania;

import org.eclipse.swt.SWT;

/**
 * Modifier masks for shortcuts. MOD1 is the platform's command key: Command on macOS, Ctrl
 * elsewhere.
 */
public final class KeyModifiers {
    public static final int MOD1 = SWT.MOD1;
}
