/*
 * Brings each key combination to one form when it is built: modifiers are masked to SWT's modifier
 * bits, and the letters A to Z are folded to lower case. Equality, hashing, accelerators and event
 * matching all compare that form. matches applies the same folding to an event's key code and
 * state mask. getAccelerator ORs the parts for menu items, and getText builds a label from fixed
 * modifier prefixes and keyName.
 */
package nortania;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A key combination: SWT modifier masks plus one key code. Letters are kept lower case, as SWT
 * reports them in key events, so of(MOD1, 'F') and of(MOD1, 'f') are the same shortcut.
 */
public final class Shortcut {
    private final int modifiers;
    private final int keyCode;

    private Shortcut(int modifiers, int keyCode) {
        // Bits outside SWT.MODIFIER_MASK are dropped, so they never affect equality or matching.
        this.modifiers = modifiers & SWT.MODIFIER_MASK;
        // Only ASCII A to Z are folded; every other code is kept as given.
        this.keyCode = keyCode >= 'A' && keyCode <= 'Z' ? Character.toLowerCase(keyCode) : keyCode;
    }

    @NotNull
    public static Shortcut of(int modifiers, int keyCode) {
        return new Shortcut(modifiers, keyCode);
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /**
     * The value for MenuItem.setAccelerator.
     */
    public int getAccelerator() {
        // SWT keeps key codes and modifier masks in separate bits, so OR-ing them gives one
        // accelerator value.
        return modifiers | keyCode;
    }

    /**
     * Whether a key-down event is this combination.
     */
    public boolean matches(@NotNull Event event) {
        int code = event.keyCode;
        // The same folding as in the constructor, so an event reporting 'F' matches a shortcut
        // built with 'f'.
        if (code >= 'A' && code <= 'Z') {
            code = Character.toLowerCase(code);
        }
        // Modifiers must match exactly: Ctrl+Shift+F does not match a Ctrl+F shortcut.
        return code == keyCode && (event.stateMask & SWT.MODIFIER_MASK) == modifiers;
    }

    /**
     * The text shown beside a menu item, e.g. "Ctrl+F" or "F3".
     */
    @NotNull
    public String getText() {
        final StringBuilder text = new StringBuilder();
        // Prefixes always appear in the order Ctrl, Alt, Shift, Cmd, however the mask was built.
        if ((modifiers & SWT.CTRL) != 0) {
            text.append("Ctrl+");
        }
        if ((modifiers & SWT.ALT) != 0) {
            text.append("Alt+");
        }
        if ((modifiers & SWT.SHIFT) != 0) {
            text.append("Shift+");
        }
        if ((modifiers & SWT.COMMAND) != 0) {
            text.append("Cmd+");
        }
        text.append(keyName(keyCode));
        return text.toString();
    }

    private static String keyName(int keyCode) {
        // F1 to F20 are treated as one consecutive range, so the name comes from the offset: F1
        // gives 'F1', and F12 gives 'F12'.
        if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
            return "F" + (keyCode - SWT.F1 + 1);
        }
        switch (keyCode) {
            case SWT.ESC:
                return "Esc";
            case SWT.CR:
                return "Enter";
            case SWT.TAB:
                return "Tab";
            case SWT.DEL:
                return "Del";
            case SWT.BS:
                return "Backspace";
            case ' ':
                return "Space";
            case SWT.INSERT:
                return "Ins";
            case SWT.HOME:
                return "Home";
            case SWT.END:
                return "End";
            case SWT.PAGE_UP:
                return "PgUp";
            case SWT.PAGE_DOWN:
                return "PgDn";
            case SWT.ARROW_UP:
                return "Up";
            case SWT.ARROW_DOWN:
                return "Down";
            case SWT.ARROW_LEFT:
                return "Left";
            case SWT.ARROW_RIGHT:
                return "Right";
            default:
                // Other codes from 1 to 0xFFFF show as their upper-case character, for example 'f'
                // as 'F'. Anything else shows as '#' followed by the number.
                return keyCode > 0 && keyCode < 0x10000 ? String.valueOf(Character.toUpperCase((char) keyCode)) : "#" + keyCode;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Shortcut)) {
            return false;
        }
        final Shortcut other = (Shortcut) o;
        // Both fields were normalized in the constructor, so comparing them directly is enough.
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString() {
        return getText();
    }
}
