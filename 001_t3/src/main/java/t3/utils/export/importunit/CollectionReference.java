/*
 * Immutable value naming a database and collection on a connection identified by UUID. The
 * constructor is private, so instances come only from create or fromMap. equals and hashCode both
 * use all three fields, which makes instances usable as map keys. toMap and fromMap convert to a
 * map that stores the UUID as a string. toString resolves the connection through ConnectionManager
 * each time it is called.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;

/**
 * A descriptor for a collection that resides
 * on the server configured by connectionId
 */
public final class CollectionReference {
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    private CollectionReference(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String toString() {
        // The lookup runs on every call, so the text follows the connection registry at that
        // moment. For example, an unknown UUID gives "db.coll@<Connection not found>".
        MongoConnectionInfo mci = ConnectionManager.getInstance().findConnection(getConnectionId());
        return String.format("%s.%s@%s", getDatabaseName(), getCollectionName(),
                (mci == null) ? "<Connection not found>" : mci.describe());
    }

    public static CollectionReference create(UUID connectionId, String databaseName, String collectionName) {
        return new CollectionReference(connectionId, databaseName, collectionName);
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, which keeps the two consistent.
        return Objects.hash(
                getConnectionId(), getDatabaseName(), getCollectionName()
        );
    }

    @Override
    public boolean equals(Object other) {
        // instanceof rejects null. Because the class is final, no subclass can make the comparison
        // asymmetric.
        return ((other instanceof CollectionReference) &&
                Objects.equals(getConnectionId(), ((CollectionReference) other).getConnectionId()) &&
                Objects.equals(getDatabaseName(), ((CollectionReference) other).getDatabaseName()) &&
                Objects.equals(getCollectionName(), ((CollectionReference) other).getCollectionName()));
    }

    public Map toMap() {
        Map map = new HashMap();
        // Throws NullPointerException here if the reference was created with a null connection id.
        map.put("connectionUUID", getConnectionId().toString());
        map.put("database", getDatabaseName());
        map.put("collection", getCollectionName());
        return map;
    }

    /**
     * Reads the same three keys that toMap writes. A missing or malformed connectionUUID makes
     * UUID.fromString throw.
     */
    public static CollectionReference fromMap(Map map) {
        return create(
                UUID.fromString((String) map.get("connectionUUID")),
                (String) map.get("database"),
                (String) map.get("collection")
        );
    }
}
