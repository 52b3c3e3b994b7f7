/*
 * Exports only the views of one database. The base DatabaseExportSource supplies the connection
 * and database name, and fetchCollections keeps just the entries whose type is VIEW from the
 * database's collection list. Serialization tags the map with VIEWS_NODE, and fromMap rebuilds the
 * node from the connection id and the stored database name.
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

public class ViewsNode extends DatabaseExportSource {

    public ViewsNode(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getSourceString() {
        return getDetail() + " > " + "Views";
    }

    @Override
    public String getTypeString() {
        return "Views";
    }

    @Override
    public String getDescription() {
        return "All views from the specified database";
    }

    @Override
    public boolean isSingleCollection() {
        return false;
    }

    @Override
    protected List<CollectionInfo> fetchCollections(MongoConnection conn) {
        // The list is fetched fresh on each call, so views created or dropped since the last call
        // are reflected.
        return ((List<CollectionInfo>) MongoConnector.getInstance().listCollections(conn, getDatabaseName())).stream()
                .filter(info -> info.type == CollectionType.VIEW)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("type", NodeType.VIEWS_NODE.name());
        return m;
    }

    public static ViewsNode fromMap(UUID connectionId, Map m) {
        // The connection id comes from the caller, not from this map; only the database name is
        // read here.
        return new ViewsNode(connectionId, (String) m.get("databaseName"));
    }
}
