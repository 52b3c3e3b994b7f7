package t3.utils.connman.mongo;

import org.bson.BsonDocument;

/**
 * An entry of a database's collection list as listCollections reports it.
 */
public class CollectionInfo {

    public String name;

    /**
     * Defaults to a plain collection; a view must be set explicitly.
     */
    public CollectionType type = CollectionType.COLLECTION;

    /** the creation options; null when there are none */
    public BsonDocument options;

    @Override
    public String toString() {
        return name;
    }
}
