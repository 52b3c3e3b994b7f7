package t3.compare.gui.model;

/**
 * One property/value row of a comparison's overview table. A row with empty texts separates
 * groups of rows.
 */
public class SummaryRow {

  private final String label;
  private final String value;

  public SummaryRow(String label, Object value) {
    this.label = label;
    // A null value shows as an empty text, not as "null".
    this.value = value == null ? "" : String.valueOf(value);
  }

  public String getLabel() {
    return label;
  }

  public String getValue() {
    return value;
  }
}
