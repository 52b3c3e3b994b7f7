package t3.utils;

import java.util.Objects;

import app.utils.connman.MongoConnection;

/**
 * A collection named by its connection, database and collection name.
 */
public final class CollectionKey {

    public final MongoConnection connection;
    public final String database;
    public final String collection;

    public CollectionKey(MongoConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CollectionKey)) {
            return false;
        }
        CollectionKey other = (CollectionKey) o;
        return Objects.equals(connection, other.connection) && Objects.equals(database, other.database)
                && Objects.equals(collection, other.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, database, collection);
    }
}
