package nortania;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a command line into arguments: blanks separate arguments, double quotes group blanks into
 * one argument and are removed, and a doubled quote inside quotes stands for one quote character.
 * Backslashes are ordinary characters, so Windows paths need no escaping.
 */
public final class CommandParser {

  /**
   * @param variables values for ${NAME} variables, or {@code null} to keep them as written. An
   *                  argument that is exactly one variable becomes one argument per value; inside
   *                  a longer argument the values are joined with blanks.
   * @param target    the list to append to, or {@code null} for a new one.
   * @return the mutable list of arguments.
   * @throws ParseException if a quote is not closed.
   */
  @NotNull
  public static List<String> parse(@NotNull String text, @Nullable Map<String, List<String>> variables,
                                   @Nullable List<String> target) throws ParseException {
    final List<String> args = target != null ? target : new ArrayList<>();
    final StringBuilder current = new StringBuilder();
    boolean inArgument = false;
    boolean quoted = false;
    int quoteStart = -1;
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '"') {
        if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '"') {
          current.append('"');
          i++;
        } else {
          quoted = !quoted;
          quoteStart = i;
        }
        inArgument = true;
      } else if (!quoted && Character.isWhitespace(c)) {
        if (inArgument) {
          addArgument(current.toString(), variables, args);
          current.setLength(0);
          inArgument = false;
        }
      } else {
        current.append(c);
        inArgument = true;
      }
    }
    if (quoted) {
      throw new ParseException("Missing closing quote in: " + text, quoteStart);
    }
    if (inArgument) {
      addArgument(current.toString(), variables, args);
    }
    return args;
  }

  private static void addArgument(@NotNull String argument, @Nullable Map<String, List<String>> variables,
                                  @NotNull List<String> args) {
    if (variables == null || argument.indexOf("${") < 0) {
      args.add(argument);
      return;
    }
    if (argument.startsWith("${") && argument.indexOf('}') == argument.length() - 1) {
      final List<String> values = variables.get(argument.substring(2, argument.length() - 1));
      if (values != null) {
        args.addAll(values);
        return;
      }
    }
    final StringBuilder result = new StringBuilder();
    int index = 0;
    while (index < argument.length()) {
      final int start = argument.indexOf("${", index);
      final int end = start < 0 ? -1 : argument.indexOf('}', start);
      if (end < 0) {
        result.append(argument, index, argument.length());
        break;
      }
      final List<String> values = variables.get(argument.substring(start + 2, end));
      result.append(argument, index, start);
      if (values != null) {
        result.append(String.join(" ", values));
      } else {
        result.append(argument, start, end + 1);
      }
      index = end + 1;
    }
    args.add(result.toString());
  }

  /**
   * The names of the ${NAME} variables in the text, in order of appearance.
   */
  @NotNull
  public static List<String> findVariables(@NotNull String text) {
    final List<String> names = new ArrayList<>();
    int index = 0;
    while (true) {
      final int start = text.indexOf("${", index);
      final int end = start < 0 ? -1 : text.indexOf('}', start);
      if (end < 0) {
        return names.isEmpty() ? Collections.emptyList() : names;
      }
      names.add(text.substring(start + 2, end));
      index = end + 1;
    }
  }
}
