/*
 * Points at one collection by connection id, database name and collection name. The connection
 * itself is not stored: getConnection asks the default lookup each time, so the qualified name
 * reflects whether the id still resolves. toMap writes the id as a string, and fromMap parses it
 * back with UUID.fromString. matches compares the reference against a CollectionNode's three
 * fields, while equals and hashCode use the same three fields in a null-tolerant way.
 */
package t3.utils.export.target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.nodes.CollectionNode;

public class CollectionRef {

    private UUID connectionId;
    private String databaseName;
    private String collectionName;

    public CollectionRef(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getQualifiedName() {
        String connectionName = null;
        // A failed lookup yields null, and the name then starts with "Not Connected", as in "Not
        // Connected > db1 > users".
        if (getConnection() == null) {
            connectionName = "Not Connected";
        } else {
            connectionName = getConnection().describe();
        }

        return connectionName + " > " + databaseName + " > " + collectionName;
    }

    public String describe() {
        return getQualifiedName();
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

    public MongoConnectionInfo getConnection() {
        // The connection is looked up again on every call, so the result can change as connections
        // are added or removed.
        return ConnectionInfoLookups.getDefaultLookup().findConnection(connectionId);
    }

    public boolean matches(CollectionNode target) {
        // Unlike equals, this calls equals on this reference's own fields, so all three must be
        // non-null or it throws NullPointerException.
        return connectionId.equals(target.getConnectionId())
                && databaseName.equals(target.getDatabaseName())
                && collectionName.equals(target.getCollectionName());
    }

    public Map toMap() {
        Map m = new HashMap<>();
        m.put("connectionId", connectionId.toString());
        m.put("databaseName", databaseName);
        m.put("collectionName", collectionName);

        return m;
    }

    public static CollectionRef fromMap(Map m) {
        // A malformed id string throws IllegalArgumentException, and a missing id throws
        // NullPointerException.
        UUID id = UUID.fromString((String) m.get("connectionId"));
        String db = (String) m.get("databaseName");
        String coll = (String) m.get("collectionName");

        return new CollectionRef(id, db, coll);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CollectionRef other = (CollectionRef) o;
        return Objects.equals(connectionId, other.connectionId)
                && Objects.equals(databaseName, other.databaseName)
                && Objects.equals(collectionName, other.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, collectionName);
    }
    
}
