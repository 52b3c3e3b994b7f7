/*
 * Stores each key wrapped in a WeakIdentityKey inside a HashMap, and compares keys by identity, so
 * two distinct objects that are equal by equals stay separate keys. Lookups wrap the argument in a
 * temporary key with the same identity hash. Most operations first drain the reference queue,
 * removing entries whose keys were collected, so sizes and views reflect only keys still alive at
 * that moment.
 */
package t3.utils;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map implementation that holds only weak references to keys.
 * It uses object identity.
 */
public class WeakIdentityMap implements Map {

    /**
     * Package-private so each WeakIdentityKey constructor can register itself on this queue.
     */
    final ReferenceQueue referenceQueue = new ReferenceQueue();
    private Map backingMap = new HashMap();

    @Override
    public void clear() {
        backingMap.clear();
        purgeClearedKeys();
    }

    @Override
    public boolean containsKey(Object key) {
        purgeClearedKeys();
        return backingMap.containsKey(new WeakIdentityKey(this, key));
    }

    @Override
    public boolean containsValue(Object value) {
        purgeClearedKeys();
        return backingMap.containsValue(value);
    }

    @Override
    public Set entrySet() {
        purgeClearedKeys();
        Set result = new HashSet();
        for (Object o : backingMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // The key read here can be null if its referent was collected after the purge above.
            Object key = ((WeakIdentityKey) entry.getKey()).get();
            Object value = entry.getValue();
            result.add(new WeakMapEntry(this, key, value));
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public Set keySet() {
        purgeClearedKeys();
        // An identity-based set, so keys that are equal by equals still appear separately,
        // matching the map's own key rules.
        Set result = Collections.newSetFromMap(new IdentityHashMap());
        for (Object o : backingMap.keySet()) {
            WeakIdentityKey weakKey = (WeakIdentityKey) o;
            result.add(weakKey.get());
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WeakIdentityMap))
            return false;
        return backingMap.equals(((WeakIdentityMap) o).backingMap);
    }

    @Override
    public Object get(Object key) {
        purgeClearedKeys();
        return backingMap.get(new WeakIdentityKey(this, key));
    }

    @Override
    public Object put(Object key, Object value) {
        purgeClearedKeys();
        return backingMap.put(new WeakIdentityKey(this, key), value);
    }

    @Override
    public int hashCode() {
        purgeClearedKeys();
        return backingMap.hashCode();
    }

    @Override
    public boolean isEmpty() {
        purgeClearedKeys();
        return backingMap.isEmpty();
    }

    @Override
    public void putAll(Map map) {
        // Adding several entries at once is not supported; each entry goes through put.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(Object o) {
        purgeClearedKeys();
        return backingMap.remove(new WeakIdentityKey(this, o));
    }

    @Override
    public int size() {
        purgeClearedKeys();
        return backingMap.size();
    }

    @Override
    public Collection values() {
        purgeClearedKeys();
        // Returns the backing map's own values view, so later changes to the map show through it.
        return backingMap.values();
    }

    /**
     * Each polled reference is the stored key itself; its saved hash and the this == o check in
     * equals let HashMap find and remove it even though its referent is gone.
     */
    private synchronized void purgeClearedKeys() {
        Reference reference = referenceQueue.poll();
        while(reference!=null) {
            WeakIdentityKey key = (WeakIdentityKey) reference;
            backingMap.remove(key);
            reference = referenceQueue.poll();
        }
    }

}
