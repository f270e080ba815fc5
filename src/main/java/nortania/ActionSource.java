package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the actions that can get a shortcut or a toolbar place, with the label to show for each.
 */
public interface ActionSource {
    @NotNull
    Set listActions();

    String labelFor(@NotNull Action action);
}
