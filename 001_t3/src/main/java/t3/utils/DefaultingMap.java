package t3.utils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A map that creates the value of a missing key on get, with the given function, and keeps it.
 */
public class DefaultingMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;
    private final Function<K, V> defaultValue;

    public DefaultingMap(Function<K, V> defaultValue) {
        this(new HashMap<>(), defaultValue);
    }

    /** Works on the given map, which keeps the entries. */
    public DefaultingMap(Map<K, V> map, Function<K, V> defaultValue) {
        this.map = map;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(Object key) {
        return map.computeIfAbsent((K) key, defaultValue);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
