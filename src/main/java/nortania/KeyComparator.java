package nortania;

import java.util.Comparator;

/**
 * Orders objects by a string key, case-sensitively.
 */
public abstract class KeyComparator implements Comparator<Object> {
    protected abstract String getKey(Object descriptor);

    @Override
    public int compare(Object first, Object second) {
        return getKey(first).compareTo(getKey(second));
    }
}
