package t3.eldanex.fieldtree;

/**
 * The events the field masking dialog sends to its handler.
 */
public enum DialogEvent {
    CREATE_DIALOG,
    UPDATE_DIALOG,
    TYPE_CHANGE,
    METHOD_CHANGE,
    METHOD_UPDATE,
    EXAMPLE_UPDATE
}
