/*
 * Holds a source field and a target field in final fields and is created through of. equals and
 * hashCode use both fields, so pairs work as set members or map keys.
 */
package t3.compare;

import app.utils.document.DocumentField;

public class SourceTargetFieldPair {

  private final DocumentField sourceField;
  private final DocumentField targetField;

  public static SourceTargetFieldPair of(DocumentField sourceField, DocumentField targetField) {
    return new SourceTargetFieldPair(sourceField, targetField);
  }

  private SourceTargetFieldPair(DocumentField sourceField, DocumentField targetField) {
    this.sourceField = sourceField;
    this.targetField = targetField;
  }

  public DocumentField getSourceField() {
    return sourceField;
  }

  public DocumentField getTargetField() {
    return targetField;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because classes must be equal, an instance of a subclass never equals a plain pair.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SourceTargetFieldPair that = (SourceTargetFieldPair) o;

    // The check is null-safe for each field: two nulls on the same side count as equal.
    if (sourceField != null ? !sourceField.equals(that.sourceField) : that.sourceField != null) {
      return false;
    }
    return targetField != null ? targetField.equals(that.targetField) : that.targetField == null;

  }

  @Override
  public int hashCode() {
    // Example: a source hash of 2 and a null target give 31 * 2 + 0 = 62.
    int result = sourceField != null ? sourceField.hashCode() : 0;
    result = 31 * result + (targetField != null ? targetField.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SourceTargetFieldPair{" +
            "sourceField=" + sourceField +
            ", targetField=" + targetField +
            '}';
  }
}
