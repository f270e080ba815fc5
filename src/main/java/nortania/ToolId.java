package nortania;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

/**
 * The id of an action or external tool, used as the key in action maps, menu definitions and
 * accelerator settings. One instance per id.
 */
public final class ToolId implements ActionId {
    private static final ConcurrentMap<String, ToolId> ids = new ConcurrentHashMap<>();

    private final String id;

    private ToolId(String id) {
        this.id = id;
    }

    @NotNull
    public static ToolId of(@NotNull String id) {
        return ids.computeIfAbsent(id, ToolId::new);
    }

    @NotNull
    public static ToolId named(@NotNull String id) {
        return of(id);
    }

    @Override
    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
