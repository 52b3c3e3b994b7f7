/*
 * Describes one collection of a connection as an export source that reads from the database and
 * can be saved to a map and rebuilt from one. buildExportEntries gives a single unnamed entry that
 * reads the whole collection through the handle it is given. getLimitedSource and
 * getPreviewDocuments instead look up the open connection in the current application window and
 * read at most a limit of documents. toMap tags the map with the collection kind, and fromMap
 * reads back the databaseName and collectionName keys.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import t3.eldanex.actions.AppWindow;
import t3.utils.PathMatcher;
import t3.utils.codec.query.CollectionView;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;

/**
 * Export source for all documents of one collection.
 */
public class CollectionNode extends SerializableSingleExportSource {

  public CollectionNode(UUID connectionId, String databaseName, String collectionName) {
    super(connectionId, databaseName, collectionName);
  }

  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getCollectionName() {
    return collectionName;
  }

  /**
   * True when this source is the given collection.
   */
  public boolean matchesSource(UUID connectionId, String databaseName, String collectionName) {
    // Objects.equals lets nulls match, so two sources that both lack a database name still count
    // as the same.
    return Objects.equals(getConnectionId(), connectionId)
        && Objects.equals(this.databaseName, databaseName)
        && Objects.equals(this.collectionName, collectionName);
  }

  @Override
  public String getDetail() {
    // For example, database "shop" and collection "orders" give "shop.orders".
    return databaseName + "." + collectionName;
  }

  @Override
  public String getTypeString() {
    return "Collection";
  }

  @Override
  public String getDescription() {
    return "All documents from the specified collection";
  }

  @Override
  public Path getExportPath(String type) {
    MongoConnectionInfo connection = getConnection();
    // With no stored connection, the first folder is named "unspecified", so the path always has
    // three parts.
    String connName = (connection == null) ? "unspecified" : connection.getName();
    return Paths.get(PathMatcher.replaceReservedChars(connName, type),
        PathMatcher.replaceReservedChars(databaseName, type),
        PathMatcher.replaceReservedChars(collectionName, type));
  }

  @Override
  public List<Pair<String, DatasetTask>> buildExportEntries(
      ConnectionHandle connection, boolean schemaScan, final String str) throws Exception {
    // The string argument is not used; the only entry has an empty name and passes the caller's
    // schemaScan flag on to the task.
    CollectionView collectionView = CollectionView.create(databaseName, collectionName);
    return Collections.singletonList(new Pair<>("", new MigrationTask(connection, collectionView, schemaScan)));
  }

  @Override
  public DatasetTask getLimitedSource(int limit) {
    // The connection is found by id through the current window's controller, not through a handle.
    // If no such connection is open, the method returns null, and callers must allow for that.
    MongoConnection connection = AppWindow.current().getController().findConnectionById(getConnectionId());
    if (connection == null) {
      return null;
    }
    try {
      CollectionView collectionView = CollectionView.create(databaseName, collectionName);
      collectionView.setLimit(limit);
      // Passes true for the flag that buildExportEntries takes from its caller.
      return new MigrationTask(connection, collectionView, true);
    } catch (Exception e) {
      Logger.error(e, "Failed to read schema");
      return null;
    }
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", NodeType.COLLECTION.name());
    return map;
  }

  public static CollectionNode fromMap(UUID connectionId, Map map) {
    // A missing key gives a null name, and a value that is not a String makes the cast throw.
    return new CollectionNode(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"));
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    List<RootDocument> documents = new ArrayList<>();
    // Asks for five documents; a null source, from no open connection or a failure, leaves the
    // list empty.
    DatasetTask source = getLimitedSource(5);
    if (source == null) {
      return documents;
    }
    try {
      // The cast holds because getLimitedSource returns only a MigrationTask or null. Each reader
      // item is a pair whose first part is the document.
      TaskHandle cursor = ((MigrationTask) source).createReader();
      while (cursor.hasNext()) {
        documents.add((RootDocument) cursor.next().getFirst());
      }
    } catch (Exception e) {
      // A read error keeps the documents added before it, so the preview can come back partial.
      Logger.error(e, "Failed to generate preview: ");
    }
    return documents;
  }
}
