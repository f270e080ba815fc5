package nortania;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One node of the hierarchical settings: string values by key (read and written as strings, ints
 * or booleans), named child nodes and named lists of nodes ({@link PreferencesList}).
 * <p>
 * All nodes of one tree share a lock and a save hook (see com.miratra.nortania.Settings, which
 * keeps the tree in the settings folder). A change made outside {@link #write} is saved at once;
 * changes inside {@link #write} are saved together when it returns. A tree made with
 * {@link #PreferencesNode()} lives in memory only.
 */
public final class PreferencesNode {
    final Tree tree;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, PreferencesNode> children = new LinkedHashMap<>();
    private final Map<String, PreferencesList> lists = new LinkedHashMap<>();

    /** A new root node of a tree kept in memory. */
    public PreferencesNode() {
        this(new Tree(null));
    }

    PreferencesNode(@NotNull Tree tree) {
        this.tree = tree;
    }

    /** A new root node whose changes are handed to the given save hook. */
    @NotNull
    public static PreferencesNode createRoot(@NotNull Runnable saveHook) {
        return new PreferencesNode(new Tree(saveHook));
    }

    // values

    @Contract("_, !null -> !null")
    @Nullable
    public String getString(@NotNull String key, @Nullable String defaultValue) {
        synchronized (tree) {
            final String value = values.get(key);
            return value != null ? value : defaultValue;
        }
    }

    /** Stores the value; null removes the key. */
    public void setString(@NotNull String key, @Nullable String value) {
        synchronized (tree) {
            final String old = value != null ? values.put(key, value) : values.remove(key);
            if (value == null ? old != null : !value.equals(old)) {
                tree.changed();
            }
        }
    }

    public void putString(@NotNull String key, @Nullable String value) {
        setString(key, value);
    }

    /** A missing or unparsable value yields the default. */
    public int getInt(@NotNull String key, int defaultValue) {
        final String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(@NotNull String key, int value) {
        setString(key, Integer.toString(value));
    }

    public void putInt(@NotNull String key, int value) {
        setInt(key, value);
    }

    /** Only "true" and "false" count; anything else yields the default. */
    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        final String value = getString(key, null);
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public void setBoolean(@NotNull String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /** Whether a value, child node or list of this name exists. */
    public boolean contains(@NotNull String key) {
        synchronized (tree) {
            return values.containsKey(key) || children.containsKey(key) || lists.containsKey(key);
        }
    }

    /** Removes the value, child node and list of this name. */
    public void remove(@NotNull String key) {
        synchronized (tree) {
            boolean removed = values.remove(key) != null;
            removed |= children.remove(key) != null;
            removed |= lists.remove(key) != null;
            if (removed) {
                tree.changed();
            }
        }
    }

    /** The keys of the values of this node, in stored order. */
    @NotNull
    public List<String> getKeys() {
        synchronized (tree) {
            return new ArrayList<>(values.keySet());
        }
    }

    // children and lists

    /** The child node of this name, created empty when missing. */
    @NotNull
    public PreferencesNode getChild(@NotNull String name) {
        synchronized (tree) {
            return children.computeIfAbsent(name, n -> new PreferencesNode(tree));
        }
    }

    /** The list of this name, created empty when missing. */
    @NotNull
    public PreferencesList getList(@NotNull String name) {
        synchronized (tree) {
            return lists.computeIfAbsent(name, n -> new PreferencesList(tree));
        }
    }

    /** Same as {@link #getList(String)}. */
    @NotNull
    public PreferencesList get(@NotNull String name) {
        return getList(name);
    }

    // transactions

    /** Runs the reader under the tree's lock, so it sees no half-done write. */
    public <T> T read(@NotNull Supplier<T> reader) {
        synchronized (tree) {
            return reader.get();
        }
    }

    /** Runs the writer under the tree's lock; its changes are saved together at the end. */
    public <T> T write(@NotNull Supplier<T> writer) {
        synchronized (tree) {
            tree.depth++;
            try {
                return writer.get();
            } finally {
                tree.depth--;
                if (tree.depth == 0 && tree.dirty) {
                    tree.save();
                }
            }
        }
    }

    /** Replaces this node's content with a copy of the other node's content. */
    void copyFrom(@NotNull PreferencesNode other) {
        synchronized (tree) {
            values.clear();
            children.clear();
            lists.clear();
            values.putAll(other.values);
            for (Map.Entry<String, PreferencesNode> entry : other.children.entrySet()) {
                getChild(entry.getKey()).copyFrom(entry.getValue());
            }
            for (Map.Entry<String, PreferencesList> entry : other.lists.entrySet()) {
                getList(entry.getKey()).copyFrom(entry.getValue());
            }
        }
    }

    @NotNull
    Map<String, String> values() {
        return values;
    }

    @NotNull
    Map<String, PreferencesNode> children() {
        return children;
    }

    @NotNull
    Map<String, PreferencesList> lists() {
        return lists;
    }

    /** What the nodes of one tree share: the lock (the tree itself) and the save hook. */
    static final class Tree {
        @Nullable
        private final Runnable saveHook;
        int depth;
        boolean dirty;
        /** While loading, changes are not saves. */
        boolean loading;

        Tree(@Nullable Runnable saveHook) {
            this.saveHook = saveHook;
        }

        void changed() {
            if (loading) {
                return;
            }
            dirty = true;
            if (depth == 0) {
                save();
            }
        }

        void save() {
            dirty = false;
            if (saveHook != null) {
                saveHook.run();
            }
        }
    }
}
