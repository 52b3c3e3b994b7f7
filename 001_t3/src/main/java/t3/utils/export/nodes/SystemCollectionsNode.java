/*
 * Exports only a database's system collections. The base DatabaseExportSource supplies the
 * connection and database name, and this class overrides fetchCollections to filter the database's
 * collection list. A collection is kept when it is not a view, MongoConnection counts it as a
 * system collection for this database, and stripGridFsSuffix returns null for its name.
 * Serialization adds the SYSTEM_COLLECTIONS_NODE type, and fromMap reads back only the database
 * name.
 */
package t3.utils.export.nodes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.MongoConnection;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.MongoConnector;

public class SystemCollectionsNode extends DatabaseExportSource {

    public SystemCollectionsNode(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getSourceString() {
        return getDetail() + " > " + "System Collections";
    }

    @Override
    public String getTypeString() {
        return "System Collections";
    }

    @Override
    public String getDescription() {
        return "All System collections from the specified database";
    }

    @Override
    public boolean isSingleCollection() {
        return false;
    }

    @Override
    protected List<CollectionInfo> fetchCollections(MongoConnection conn) {
        // All three conditions must hold, so views are excluded even when they have system names.
        return ((List<CollectionInfo>) MongoConnector.getInstance().listCollections(conn, getDatabaseName())).stream()
                .filter(info -> info.type != CollectionType.VIEW
                && MongoConnection.isSystemCollection(getDatabaseName(), info.name)
                && MongoConnection.stripGridFsSuffix(info.name) == null)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("type", NodeType.SYSTEM_COLLECTIONS_NODE.name());
        return m;
    }

    public static SystemCollectionsNode fromMap(UUID connectionId, Map m) {
        // A missing "databaseName" key gives a node with a null database name.
        return new SystemCollectionsNode(connectionId, (String) m.get("databaseName"));
    }
}
