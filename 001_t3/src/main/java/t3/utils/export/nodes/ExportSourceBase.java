/*
 * Base for export sources that are not stored as connection-backed nodes. It keeps a connection
 * id, database and collection name, reports itself non-saveable through a flag subclasses set, and
 * serializes only display strings. toMap and fromMap pair up, so a saved entry comes back as an
 * UnsavedExportSource carrying just its source and type strings.
 */
package t3.utils.export.nodes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.source.DatasetTask;

public abstract class ExportSourceBase implements ExportSource, LimitableSource {

  // Collection source fields
  private final UUID connectionId;
  private final String databaseName;
  private final String collectionName;

  protected final String separator = " > ";

  public ExportSourceBase(UUID connectionId, String databaseName, String collection) {
    this.connectionId = connectionId;
    this.databaseName = databaseName;
    this.collectionName = collection;
  }

  public abstract DatasetTask getDocumentSource();

  protected boolean nonSaveable = false;

  @Override
  public boolean isNonSaveable() {
    return nonSaveable;
  }

  @Override
  public Map toMap() {
    // Only the type, source string and type string are written; the connection, database and
    // collection are not, so they cannot be restored from this map.
    Map map = new HashMap();

    map.put("type", NodeType.NON_SAVEABLE.name());
    map.put("sourceString", getSourceString());
    map.put("typeString", getTypeString());

    return map;
  }

  @Override
  public String getSourceString() {
    // With no connection, database or collection there is nothing to describe, so an empty string
    // is returned instead of "Not Connected > null > null".
    if (connectionId == null && databaseName == null && collectionName == null) {
      return "";
    }
    String conStr = (getConnection() == null) ? "Not Connected" : getConnection().describe();
    StringBuilder sb = new StringBuilder(conStr).
        append(separator).append(databaseName).
        append(separator).append(collectionName);
    return sb.toString();
  }

  protected MongoConnectionInfo getConnection() {
    return ConnectionManager.getInstance().findConnection(connectionId);
  }

  @Override
  public UUID getConnectionId() {
    return connectionId;
  }

  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getCollectionName() {
    return collectionName;
  }

  public static UnsavedExportSource fromMap(Map map) {
    String sourceString = (String) map.get("sourceString");
    String typeString = (String) map.get("typeString");
    return new UnsavedExportSource(sourceString, typeString);
  }
}
