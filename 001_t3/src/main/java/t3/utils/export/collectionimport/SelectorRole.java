package t3.utils.export.collectionimport;

/**
 * Whether a connection selector picks where data is read (an existing collection) or where it is
 * written (any database and collection name may be typed).
 */
public enum SelectorRole {
    SOURCE,
    /**
     * The only role for which allowsNewNames() is true.
     */
    TARGET
}
