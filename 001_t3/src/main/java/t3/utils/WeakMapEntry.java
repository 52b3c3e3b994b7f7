/*
 * Fixed key/value pair that entrySet builds, holding a strong reference to the key read at that
 * moment; setValue throws, so values cannot be changed through entries.
 */
package t3.utils;

import java.util.Map;

class WeakMapEntry implements Map.Entry {
    final Object key;
    final Object value;
    final WeakIdentityMap owner;

    WeakMapEntry(WeakIdentityMap owner, Object key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Object setValue(Object o) {
        throw new UnsupportedOperationException();
    }
}
