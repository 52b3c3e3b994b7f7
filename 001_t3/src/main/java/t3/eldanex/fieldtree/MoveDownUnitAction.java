package t3.eldanex.fieldtree;

/**
 * The kind of id a masking log message carries.
 */
public enum MoveDownUnitAction {
    NONE,
    LOG_WITH_DOC_ID,
    LOG_WITH_FIELD_ID
}
