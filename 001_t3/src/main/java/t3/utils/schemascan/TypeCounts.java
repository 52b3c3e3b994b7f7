package t3.utils.schemascan;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.FieldType;

// Attached as context object to a CollectionItem that's being scanned.
// Keeps track how many times various datatypes occur.

public class TypeCounts {

  /**
   * Each field type maps to how many times it was seen at this node.
   */
  public final Map<FieldType, Long> counts = new HashMap<>();

}
