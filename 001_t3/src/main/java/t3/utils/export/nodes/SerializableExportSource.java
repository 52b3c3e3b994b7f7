/*
 * Root of the export sources that can be saved and restored by connection id. toMap writes the id
 * as text and subclasses add their own keys; fromMap reads the id back and dispatches on the node
 * type to the matching subclass factory. Subclasses turn themselves into export work through
 * buildExportEntries, a list of key and DatasetTask pairs built on a given connection handle. The
 * connection itself is resolved by id through the default ConnectionInfoLookups each time it is
 * needed.
 */
package t3.utils.export.nodes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.source.DatasetTask;

public abstract class SerializableExportSource implements ExportSource {
  private UUID connectionId;

  public SerializableExportSource(UUID connectionId) {
    this.connectionId = connectionId;
  }

  @Override
  public UUID getConnectionId() {
    return connectionId;
  }

  public MongoConnectionInfo getConnection() {
    // Returns whatever the default lookup finds for the id, which may be null; getConnectionName
    // checks for that.
    return ConnectionInfoLookups.getDefaultLookup().findConnection(connectionId);
  }

  public String getConnectionName() {
    MongoConnectionInfo connection = getConnection();
    // The "unspecified" name keeps export paths buildable when the saved connection no longer
    // exists.
    return (connection == null) ? "unspecified" : connection.getName();
  }

  public abstract List<Pair<String, DatasetTask>> buildExportEntries(
      ConnectionHandle connection, boolean schemaScan, final String str) throws Exception;

  @Override
  public Map toMap() {
    Map map = new HashMap();
    // The connection id must be non-null here, since its text form is what fromMap parses back.
    map.put("connectionId", connectionId.toString());
    return map;
  }

  public static SerializableExportSource fromMap(final NodeType type, Map map) {
    // Requires a "connectionId" entry holding a UUID string; a type not listed in the switch ends
    // in IllegalStateException.
    UUID connectionId = UUID.fromString((String) map.get("connectionId"));
    switch (type) {
      case COLLECTION:
        return CollectionNode.fromMap(connectionId, map);
      case FIND_QUERY:
        return FindQueryExportSource.fromMap(connectionId, map);
      case AGGREGATION_QUERY:
        return AggregationQueryNode.fromMap(connectionId, map);
      case SERVER:
        return ServerNode.fromMap(connectionId, map);
      case DATABASE:
        return DatabaseExportSource.fromMap(connectionId, map);
      case VIEWS_NODE:
        return ViewsNode.fromMap(connectionId, map);
      case GRID_FS_NODE:
        return GridFsNodeExportSource.fromMap(connectionId, map);
      case COLLECTIONS_NODE:
        return CollectionsNode.fromMap(connectionId, map);
      case SYSTEM_COLLECTIONS_NODE:
        return SystemCollectionsNode.fromMap(connectionId, map);
      case GRID_FS_BUCKET:
        return GridFsBucketExportSource.fromMap(connectionId, map);
    }

    throw new IllegalStateException();
  }

  @Override
  public String getDatabaseName() {
    return null;
  }

  @Override
  public String getCollectionName() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SerializableExportSource that = (SerializableExportSource) o;
    // Only class and connection id are compared here; subclasses that override equals add their
    // own fields.
    return Objects.equals(connectionId, that.connectionId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(connectionId);
  }

  @Override
  public String toString() {
    return "SerializableExportSource{" +
        "connectionId=" + connectionId +
        '}';
  }
}
