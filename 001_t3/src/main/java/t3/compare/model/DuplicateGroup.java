package t3.compare.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Documents sharing one key: the _ids of the source and of the target documents with that key,
 * found when a key matches more than one document on a side.
 */
public class DuplicateGroup {

  /**
   * Held as given, so later changes by the caller show here.
   */
  private final Map key;
  /**
   * The id lists start empty and are filled through the getters after the group is made.
   */
  private final List sourceIds = new ArrayList();
  private final List targetIds = new ArrayList();

  public DuplicateGroup(Map key) {
    this.key = key;
  }

  /**
   * The key field names and their values.
   */
  public Map getKey() {
    return key;
  }

  public List getSourceIds() {
    return sourceIds;
  }

  public List getTargetIds() {
    return targetIds;
  }

  @Override
  public String toString() {
    return "DuplicateGroup{key=" + key + ", sourceIds=" + sourceIds + ", targetIds=" + targetIds + "}";
  }
}
