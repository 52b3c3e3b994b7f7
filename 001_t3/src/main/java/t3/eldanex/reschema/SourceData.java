/*
 * Base for a reschema source: the connection ID, database and stage type, with the queries and
 * descriptions supplied by subclasses. toMap writes the shared keys that fromMap reads back to
 * pick a subclass: SINGLE_COLLECTION restores a CollectionSource, and any other type a
 * CollectionMerger.
 */
package t3.eldanex.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.source.DatasetTask;

public abstract class SourceData {
	private StageType type;
    protected UUID connectionId;
    protected String database;
    private MongoConnectionInfo connection;
    
    public SourceData(UUID connectionId, String database, StageType type) {
        this.connectionId = connectionId;
        this.type = type;
        this.database = database;
    }

    public abstract DatasetTask queryAll(MongoConnection connection);

    public abstract DatasetTask queryLimited(MongoConnection connection, ScanMode scanMode, int limit);

    public UUID getConnectionId() {
        return this.connectionId;
    }

    public abstract String describe();

    public MongoConnectionInfo getConnection() {
        if (this.connection == null) {
            // The lookup runs on first use and its result is cached; a null result isn't kept, so
            // the lookup is tried again on the next call.
            this.connection = ConnectionManager.getInstance().findConnection(this.connectionId);
        }
        return this.connection;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", this.type.toString());
        map.put("database", this.database);
        // The ID is stored as a UUID object, and fromMap casts it back to UUID.
        map.put("connectionID", this.connectionId);
        return map;
    }

    public static SourceData fromMap(Map data) {
        String type = (String)data.get("type");
        UUID connectionID = (UUID)data.get("connectionID");
        String database = (String)data.get("database");
        // Any type string other than SINGLE_COLLECTION, MERGE included, is restored as a
        // CollectionMerger.
        if (type.equals(StageType.SINGLE_COLLECTION.toString())) {
            return CollectionSource.fromMap(data, connectionID, database);
        }
        return CollectionMerger.fromMap(data, connectionID, database);
    }

    public String getDatabase() {
        return database;
    }

    public abstract String describeCollections();

    public abstract String getCollectionName();

    public String getCollection() {
        return getCollectionName();
    }
}
