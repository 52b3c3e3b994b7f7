package t3.compare.model.diff;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;

/**
 * Finds the fields in which two documents differ, as dotted paths. Embedded documents are walked;
 * any other value (arrays included) is compared as a whole. A missing document (null) differs in
 * every field of the other one.
 */
public class DiffCollector {

  public Set<String> collect(Document source, Document target) {
    Map<String, Object> sourceFields = new LinkedHashMap<>();
    Map<String, Object> targetFields = new LinkedHashMap<>();
    flatten("", source, sourceFields);
    flatten("", target, targetFields);

    Set<String> paths = new LinkedHashSet<>();
    for (Map.Entry<String, Object> e : sourceFields.entrySet()) {
      // containsKey tells a null value from an absent field, so {a: null} against {} differs at
      // "a".
      if (!targetFields.containsKey(e.getKey()) || !Objects.deepEquals(e.getValue(), targetFields.get(e.getKey()))) {
        paths.add(e.getKey());
      }
    }
    // Only paths absent on the source side; paths present on both sides were compared above.
    for (String path : targetFields.keySet()) {
      if (!sourceFields.containsKey(path)) {
        paths.add(path);
      }
    }
    return paths;
  }

  private static void flatten(String prefix, Document document, Map<String, Object> out) {
    if (document == null) {
      return;
    }
    for (Map.Entry<String, Object> e : document.entrySet()) {
      String path = prefix + e.getKey();
      // An empty embedded document is kept as a value, so {a: {}} against {} reports "a" instead
      // of nothing.
      if (e.getValue() instanceof Document && !((Document) e.getValue()).isEmpty()) {
        flatten(path + ".", (Document) e.getValue(), out);
      } else {
        out.put(path, e.getValue());
      }
    }
  }
}
