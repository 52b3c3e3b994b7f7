/*
 * Keeps key-item pairs in order with unique keys, alongside a map from each key to its list
 * position. Every mutator keeps that map matching the list. It either patches the affected keys
 * directly or rebuilds the map with reindex after an insert or removal shifts positions.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

public final class OrderedEntries<T, U> {
  private final List<Pair<T, U>> entries = new ArrayList<>();
  private final Map<T, Integer> indexByKey = new HashMap<>();

  public void addEntry(T key, U item) {
    if (indexByKey.containsKey(key))
      throw new IllegalStateException("Key "+key+" is already present");
    entries.add(new Pair<>(key, item));
    indexByKey.put(key, entries.size() - 1);
  }

  public void addAfter(T key, U item, T previousKey) {
    if (indexByKey.containsKey(key))
      throw new IllegalStateException("Key "+key+" is already present");
    // An absent anchor key means the entry is appended. Otherwise, for [a, b, c] with previousKey
    // a, key x gives [a, x, b, c], and reindex moves b to 2 and c to 3.
    if (!indexByKey.containsKey(previousKey)) {
      addEntry(key, item); return;
    }

    int previousIndex = indexByKey.get(previousKey);
    entries.add(previousIndex+1, new Pair<>(key, item));
    reindex();
  }

  public void addBefore(T key, U item, T nextKey) {
    if (indexByKey.containsKey(key))
      throw new IllegalStateException("Key "+key+" is already present");
    if (!indexByKey.containsKey(nextKey)) {
      addEntry(key, item); return;
    }
    int nextIndex = indexByKey.get(nextKey);
    entries.add(nextIndex, new Pair<>(key, item));
    reindex();
  }

  public void replace(T oldKey, T newKey, U item) {
    if (!indexByKey.containsKey(oldKey)) {
      Logger.error("No entry to replace. Adding a new entry instead");
      addEntry(newKey, item);
      return;
    }
    // Passing the same key as old and new just swaps the item in place. A different new key must
    // not already exist. The position is kept, so only the two map entries change.
    if (!oldKey.equals(newKey) && indexByKey.containsKey(newKey))
      throw new IllegalStateException("Key "+newKey+" is already present");
    int index = indexByKey.get(oldKey);
    // don't call reindex() because it's unnecessary
    indexByKey.remove(oldKey);
    indexByKey.put(newKey, index);
    entries.set(index, new Pair<>(newKey, item));
  }

  public boolean hasKey(T key) {
    return indexByKey.containsKey(key);
  }

  public void removeKey(T key) {
    // The key must be present: for an absent key, get returns null, which fails when unboxed to
    // int. Being an int, the index removes by position, not by value.
    int index = indexByKey.get(key);
    entries.remove(index);
    reindex();
  }

  private void reindex() {
    indexByKey.clear();
    for (int i=0; i<entries.size(); i++) {
      indexByKey.put(entries.get(i).getKey(), i);
    }
  }

  public void clear() {
    entries.clear();
    indexByKey.clear();
  }

  public List<Pair<T, U>> toList() {
    return new ArrayList<>(entries);
  }

  public int size() {
    return this.entries.size();
  }

  public Stream<Pair<T, U>> stream() {
    return this.entries.stream();
  }

  public Pair<T, U> findPair(T key) {
    return entries.stream().filter(e -> e.getKey().equals(key)).findFirst().orElse(null);
  }

  public void swap(int index1, int index2) {
    // Equal or out-of-range indexes leave the entries untouched without any signal.
    if (index1 == index2 || index1 < 0 || index2 < 0 || index1 >= entries.size() || index2 >= entries.size()) return;
    Pair<T, U> p1 = entries.get(index1);
    Pair<T, U> p2 = entries.get(index2);
    entries.set(index2, p1);
    entries.set(index1, p2);
    indexByKey.put(p1.getKey(), index2);
    indexByKey.put(p2.getKey(), index1);
  }
}
