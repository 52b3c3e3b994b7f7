/*
 * Narrows a database export to its GridFS bucket collections while reusing the task building, path
 * keys and preview reading of DatabaseExportSource. Only fetchCollections, the display texts and
 * the saved node type differ.
 */
package t3.utils.export.nodes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.MongoConnector;

/**
 * This export source enumerates all GridFS buckets in a specified database.
 */
public class GridFsNodeExportSource extends DatabaseExportSource {

  public GridFsNodeExportSource(UUID connectionId, String databaseName) {
    super(connectionId, databaseName);
  }

  @Override
  public String getDetail() {
    String conStr = "Not Connected";
    MongoConnectionInfo connection = getConnection();
    if (connection != null) {
      // Unlike the parent, this uses the connection's toString rather than describe for the text.
      conStr = connection.toString();
    }
    return conStr + " > " + getDatabaseName();
  }

  @Override
  public String getSourceString() {
    return getDetail() + " > GridFS Buckets";
  }

  @Override
  public String getTypeString() {
    return "GridFS Buckets";
  }

  @Override
  public String getDescription() {
    return "All GridFS buckets from the specified database";
  }

  @Override
  public boolean isSingleCollection() {
    return false;
  }

  @Override
  protected List<CollectionInfo> fetchCollections(MongoConnection connection) {
    List<CollectionInfo> collections = MongoConnector.getInstance().listCollections(connection, getDatabaseName());
    // Keeps a collection only if it is not a view, is not a system collection of this database,
    // and stripGridFsSuffix returns a non-null name for it.
    return collections.stream().filter(c -> c.type != CollectionType.VIEW && !MongoConnection.isSystemCollection(getDatabaseName(), c.name) && MongoConnection.stripGridFsSuffix(c.name) != null)
        .collect(Collectors.toList());
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    // Overwrites the DATABASE type written by the parent, so fromMap dispatch restores this class
    // rather than a plain database source.
    map.put("type", NodeType.GRID_FS_NODE.name());
    return map;
  }

  public static GridFsNodeExportSource fromMap(UUID connectionId, Map map) {
    return new GridFsNodeExportSource(connectionId, (String) map.get("databaseName"));
  }
}
