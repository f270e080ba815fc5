package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The key of an action in an ActionMap. ToolId is the implementation.
 */
public interface ActionId {
    @NotNull
    String getId();
}
