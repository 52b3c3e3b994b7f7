package t3.compare.model;

import java.util.Objects;

/**
 * One field named in a comparison (a key, compared or ignored field), by its dotted path.
 */
public class FieldSpec {

  public final String fieldName;

  public FieldSpec(String fieldName) {
    this.fieldName = fieldName;
  }

  @Override
  public boolean equals(Object o) {
    // Equal by name alone, so contains and remove treat two specs with the same path as one; two
    // null names are equal.
    return o instanceof FieldSpec && Objects.equals(fieldName, ((FieldSpec) o).fieldName);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(fieldName);
  }

  @Override
  public String toString() {
    return fieldName;
  }
}
