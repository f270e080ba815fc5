package nortania;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only lookup of actions by id.
 */
public interface ActionMap {
    @Nullable
    Action get(@NotNull ActionId id);

    @NotNull
    Collection<Action> getAll();
}
