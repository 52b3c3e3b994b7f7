/*
 * Offers the ordinary collections of one database as an export source by overriding how the
 * collection list is fetched: the connector's listing is filtered down to plain collections. toMap
 * tags the saved map with this kind, and fromMap rebuilds the source from the database name alone.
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

/**
 * Database source that keeps only the plain collections of one database: no views, no system
 * collections and no GridFS collections.
 */
public class CollectionsNode extends DatabaseExportSource {

    public CollectionsNode(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getSourceString() {
        // The base detail is followed by " > Collections".
        return getDetail() + " > " + "Collections";
    }

    @Override
    public String getTypeString() {
        return "Collections";
    }

    @Override
    public String getDescription() {
        return "All collections from the specified database";
    }

    @Override
    public boolean isSingleCollection() {
        return false;
    }

    @Override
    protected List<CollectionInfo> fetchCollections(MongoConnection conn) {
        // The connector result is cast to a list of CollectionInfo. A name counts as GridFS when
        // stripGridFsSuffix returns a bucket name, so only names for which it returns null are
        // kept.
        return ((List<CollectionInfo>) MongoConnector.getInstance().listCollections(conn, getDatabaseName())).stream()
                .filter(info -> info.type != CollectionType.VIEW
                && !MongoConnection.isSystemCollection(getDatabaseName(), info.name)
                && MongoConnection.stripGridFsSuffix(info.name) == null)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("type", NodeType.COLLECTIONS_NODE.name());
        return m;
    }

    /**
     * Only the database name is read; other entries in the map are ignored.
     */
    public static CollectionsNode fromMap(UUID connectionId, Map m) {
        return new CollectionsNode(connectionId, (String) m.get("databaseName"));
    }
}
