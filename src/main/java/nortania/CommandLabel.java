package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a Windows menu label into menu text: "&amp;" mnemonic markers are dropped ("&amp;&amp;"
 * stays one ampersand) and a trailing "..." is kept.
 */
public final class CommandLabel {
    private String label = "";

    public void setLabel(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String build() {
        final StringBuilder text = new StringBuilder(label.length());
        for (int i = 0; i < label.length(); i++) {
            final char c = label.charAt(i);
            if (c == '&') {
                // "&&" is a literal ampersand; a single one only marks the mnemonic.
                if (i + 1 < label.length() && label.charAt(i + 1) == '&') {
                    text.append("&&");
                    i++;
                }
                continue;
            }
            text.append(c);
        }
        return text.toString().trim();
    }
}
