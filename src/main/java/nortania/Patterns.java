/*
 * Compiles a comma- or semicolon-separated wildcard list into regular expressions, and doesMatch
 * tests a name against each in turn. Blank parts are skipped, so empty text matches nothing.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A list of file name wildcards separated by commas or semicolons, e.g. "*.exe,*.cmd,*.bat".
 * '*' matches any run of characters and '?' one character. Case is ignored on Windows.
 */
public final class Patterns {
    private final List<Pattern> patterns;

    private Patterns(List<Pattern> patterns) {
        this.patterns = patterns;
    }

    @NotNull
    public static Patterns parse(@NotNull String text) {
        final List<Pattern> patterns = new ArrayList<>();
        // The case flags depend on FeatureFlags.isWindows() and apply to every pattern in the
        // list.
        final int flags = FeatureFlags.isWindows() ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        for (String part : text.split("[,;]")) {
            final String wildcard = part.trim();
            if (!wildcard.isEmpty()) {
                patterns.add(Pattern.compile(toRegex(wildcard), flags));
            }
        }
        return new Patterns(patterns);
    }

    /**
     * True if name matches any of the wildcards.
     */
    public boolean doesMatch(@NotNull String name) {
        for (Pattern pattern : patterns) {
            // matches() needs the whole name to fit, so "*.exe" does not match "a.exe.bak".
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Literal runs are quoted and each wildcard becomes regex syntax. For example, "a.b*" becomes
     * \Qa.b\E.*, so the dot stays a literal dot.
     */
    private static String toRegex(String wildcard) {
        final StringBuilder regex = new StringBuilder();
        final StringBuilder literal = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }
}
