package t3.utils.appprops;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class SetOperations {

  /**
   * Similar to {@link Sets#difference(Set, Set)}, returns a set of the keys that are present in the
   * set but not in the provided map.
   * @param set set of keys
   * @param map map whose keys are left out
   * @return the keys of the set that are not keys of the map
   */
  public static Set difference(Set set, Map map) {
    // Same result as Sets.difference(set, map.keySet()); the returned view is backed by set and
    // the map's keys, so later changes show through.
    Set intersection = Sets.intersection(set, map.keySet());
    return Sets.difference(set, intersection);
  }
}
