package t3.utils.appprops;

/**
 * The kind of _id given to new documents.
 */
public enum IdType {
    /**
     * The order differs from IdRepresentation, so do not map the two by ordinal.
     */
    NONE,
    OBJECT_ID,
    STRING_OBJECT_ID,
    UUID,
    STRING_UUID
}
