package t3.eldanex.sqlmigration;

/**
 * Ways to add a chosen dataset's fields, each carrying a readable description.
 */
public enum FieldAddMode {
  NESTED_OBJECT ("Add fields in a nested object"),
  SAME_LEVEL ("Add fields on the same level"),
  DO_NOT_ADD ("Do not add any fields yet");

  private final String description;

  FieldAddMode(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
