package t3.compare.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.document.DocumentField;

/**
 * An ordered list of field paths used by a comparison: the key fields, the fields to compare or the
 * fields to ignore.
 */
public class FieldSet extends ArrayList<FieldSpec> {

  public FieldSet() {
  }

  public FieldSet(Collection<String> fieldNames) {
    for (String name : fieldNames) {
      add(new FieldSpec(name));
    }
  }

  public static FieldSet of(String... fieldNames) {
    // List.of throws NullPointerException for a null name.
    return new FieldSet(List.of(fieldNames));
  }

  /**
   * True when the path is one of the fields or lies inside one of them ("a.b" matches "a").
   */
  public boolean matches(String path) {
    if (path == null) {
      return false;
    }
    for (FieldSpec spec : this) {
      // The "." suffix keeps sibling names apart: "a.b.c" matches "a.b", but "ab" does not match
      // "a".
      if (path.equals(spec.fieldName) || path.startsWith(spec.fieldName + ".")) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the field's dotted path is one of the fields or lies inside one of them.
   */
  public boolean isIgnored(DocumentField field) {
    // The same test as matches(), applied to the field's path.
    return matches(field.getPath());
  }

  public List<String> getFieldNames() {
    return stream().map(spec -> spec.fieldName).collect(Collectors.toList());
  }

  @Override
  public String toString() {
    return String.join(", ", getFieldNames());
  }
}
