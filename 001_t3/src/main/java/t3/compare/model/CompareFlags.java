package t3.compare.model;

/**
 * Which fields of two matched documents are compared.
 */
public enum CompareFlags {
  /** Every field is compared. */
  ALL_FIELDS,
  /** Only the compare fields are compared. */
  SPECIFIC_FIELDS,
  /** Every field except the ignore fields is compared. */
  IGNORE_FIELDS
}
