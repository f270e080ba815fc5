package nortania;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An external tool's program and its parameter line; the parameters may hold ${NAME} variables
 * (see ToolVariable).
 */
public final class CommandLine {
  @Nullable
  private final String command;
  @NotNull
  private final String parameters;

  public CommandLine(@Nullable String command, @Nullable String parameters) {
    this.command = command;
    this.parameters = parameters != null ? parameters : "";
  }

  /**
   * The program to start, or {@code null} if none is set.
   */
  @Nullable
  public String getCommand() {
    return command;
  }

  @NotNull
  public String getParameters() {
    return parameters;
  }

  /**
   * The names of the variables the parameters use, e.g. {"FILE", "DIRECTORY"}.
   */
  @NotNull
  public Set<String> getVariables() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(CommandParser.findVariables(parameters)));
  }

  /**
   * The program followed by the parameters split into arguments, with the variables replaced by
   * the given values.
   */
  @NotNull
  public List<String> getArguments(@NotNull Map<String, List<String>> values) throws ParseException {
    final List<String> args = new ArrayList<>();
    args.add(command != null ? command : "");
    return CommandParser.parse(parameters, values, args);
  }

  @Override
  public String toString() {
    return parameters.isEmpty() ? String.valueOf(command) : command + " " + parameters;
  }
}
