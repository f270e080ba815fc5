/*
 * Keeps an ordered list of settings nodes that all belong to one tree, using the tree object as
 * the lock for every access and reporting each change to it so the tree can save. add and remove
 * change one node at a time, and each change saves at once unless a write is in progress. store
 * rebuilds the whole list with the tree's depth raised, so the writer's changes end in a single
 * save. find and load walk the nodes under the lock, while forEachPart walks a copy. copyFrom and
 * parts give package code direct, unlocked access to the nodes for copying and XML writing.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ordered list of settings nodes, for example one node per recent path or per tool.
 */
public final class PreferencesList {
    /**
     * Shared lock and change sink; every node created here gets this same tree, so its edits lock
     * and save together with the rest.
     */
    private final PreferencesNode.Tree tree;
    private final List<PreferencesNode> parts = new ArrayList<>();

    PreferencesList(@NotNull PreferencesNode.Tree tree) {
        this.tree = tree;
    }

    public boolean isEmpty() {
        synchronized (tree) {
            return parts.isEmpty();
        }
    }

    /** The nodes, in stored order (a copy). */
    @NotNull
    public List<PreferencesNode> getParts() {
        synchronized (tree) {
            // A copy, so callers can iterate it while other threads add or remove nodes.
            return new ArrayList<>(parts);
        }
    }

    /** Appends a new empty node. */
    @NotNull
    public PreferencesNode add() {
        synchronized (tree) {
            final PreferencesNode part = new PreferencesNode(tree);
            parts.add(part);
            // At depth zero this saves immediately; inside a write it only marks the tree dirty.
            tree.changed();
            return part;
        }
    }

    public void remove(@NotNull PreferencesNode part) {
        synchronized (tree) {
            // Nodes don't override equals, so this matches by identity; a node not in the list
            // causes no change and no save.
            if (parts.remove(part)) {
                tree.changed();
            }
        }
    }

    /** The first node whose value under key equals value, or null. */
    @Nullable
    public PreferencesNode find(@NotNull String key, @Nullable String value) {
        synchronized (tree) {
            for (PreferencesNode part : parts) {
                // A null default makes a missing key equal a null value, so find("path", null)
                // returns the first node without a "path" entry.
                if (Objects.equals(part.getString(key, null), value)) {
                    return part;
                }
            }
            return null;
        }
    }

    public void forEachPart(@NotNull Consumer<PreferencesNode> consumer) {
        // Iterates a snapshot outside the lock, so the consumer may add or remove nodes without a
        // ConcurrentModificationException.
        for (PreferencesNode part : getParts()) {
            consumer.accept(part);
        }
    }

    /** Reads every node; nodes the reader returns null for are skipped. */
    @NotNull
    public <T> List<T> load(@NotNull Function<PreferencesNode, T> reader) {
        final List<T> result = new ArrayList<>();
        synchronized (tree) {
            for (PreferencesNode part : parts) {
                // The reader runs under the lock; nulls are dropped, so the result can be shorter
                // than the node list.
                final T value = reader.apply(part);
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    /** Replaces the nodes with one new node per value, filled by the writer, and saves once. */
    public <T> void store(@NotNull List<? extends T> values, @NotNull BiConsumer<? super T, PreferencesNode> writer) {
        synchronized (tree) {
            // With depth above zero, changed() and the writer's setString calls only set dirty,
            // and one save happens in finally.
            tree.depth++;
            try {
                parts.clear();
                // Marks the tree dirty even when values is empty, so an emptied list still gets
                // saved.
                tree.changed();
                for (T value : values) {
                    final PreferencesNode part = new PreferencesNode(tree);
                    parts.add(part);
                    writer.accept(value, part);
                }
            } finally {
                // Runs even when the writer throws; the save then stores the nodes written up to
                // the failure.
                tree.depth--;
                // Inside an enclosing PreferencesNode.write the depth stays above zero, so the
                // outer write does the save.
                if (tree.depth == 0 && tree.dirty) {
                    tree.save();
                }
            }
        }
    }

    /** Same as {@link #store(List, BiConsumer)}. */
    public <T> void writeEach(@NotNull List<? extends T> values, @NotNull BiConsumer<? super T, PreferencesNode> writer) {
        store(values, writer);
    }

    @NotNull
    public <T> List<T> read(@NotNull PartSerializer<T> serializer) {
        return load(serializer::fromPart);
    }

    public <T> void write(@NotNull List<? extends T> values, @NotNull PartSerializer<T> serializer) {
        store(values, (T value, PreferencesNode part) -> serializer.toPart(value, part));
    }

    void copyFrom(@NotNull PreferencesList other) {
        // Takes no lock and reports no change; PreferencesNode.copyFrom calls it while holding the
        // tree's lock. Each node is deep-copied into a new node of this tree.
        parts.clear();
        for (PreferencesNode otherPart : other.parts) {
            final PreferencesNode part = new PreferencesNode(tree);
            part.copyFrom(otherPart);
            parts.add(part);
        }
    }

    @NotNull
    List<PreferencesNode> parts() {
        // The live list, not a copy; PreferencesStore.writeNode reads it under the lock taken by
        // save.
        return parts;
    }
}
