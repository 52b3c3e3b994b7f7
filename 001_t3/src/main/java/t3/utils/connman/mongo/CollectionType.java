package t3.utils.connman.mongo;

/** Kind of an entry of a database's collection list. */
public enum CollectionType {
    /**
     * Also the default kind of a CollectionInfo.
     */
    COLLECTION,
    VIEW
}
