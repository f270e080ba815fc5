/*
 * An immutable pair of a column name and a direction. Two keys are equal when both parts match.
 * toString prefixes a descending key with '-', so new SortKey("Size", true) prints '-Size'.
 */
package nortania;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A column to sort by ("Name", "Size", "Time", ...) and the direction.
 */
public final class SortKey {
    private final String name;
    private final boolean reversed;

    public SortKey(@NotNull String name, boolean reversed) {
        this.name = name;
        this.reversed = reversed;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** True for descending. */
    public boolean isReversed() {
        return reversed;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SortKey)) {
            return false;
        }
        final SortKey other = (SortKey) o;
        // The name comparison is case-sensitive, so 'name' and 'Name' are different keys.
        return reversed == other.reversed && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, reversed);
    }

    @Override
    public String toString() {
        return reversed ? "-" + name : name;
    }
}
