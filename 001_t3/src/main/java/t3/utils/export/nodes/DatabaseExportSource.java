/*
 * Exports every collection of one database on a saved connection, as listed by MongoConnector for
 * that database. fetchCollections is the single listing step, and both buildExportEntries and the
 * preview go through it, so a subclass narrows what gets exported by overriding only that method.
 * Each listed collection becomes a MigrationTask over a plain CollectionView of the database and
 * collection name. In the export, each task is keyed by a relative path of connection, database
 * and collection names. The state is the connection id held by the superclass plus the database
 * name, which is also what toMap writes and fromMap reads back.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.PathMatcher;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.MongoConnector;
import app.utils.document.RootDocument;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;
import t3.utils.codec.query.CollectionView;

public class DatabaseExportSource extends ConnectionExportSource {
  private String databaseName;

  public DatabaseExportSource(UUID connectionId, String databaseName) {
    super(connectionId);
    this.databaseName = databaseName;
  }

  /**
   * @return the databaseName
   */
  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getDetail() {
    // The fallback text is used when the saved connection id no longer resolves, so the detail
    // still names the database, e.g. "Not Connected > sales".
    String conStr = "Not Connected";
    MongoConnectionInfo connection = getConnection();
    if (connection != null) {
      conStr = connection.describe();
    }
    return conStr + " > " + getDatabaseName();
  }

  @Override
  public String getSourceString() {
    return getDetail();
  }

  @Override
  public String getTypeString() {
    return "Database";
  }

  @Override
  public String getDescription() {
    return "All collections, views, GridFS buckets and System collections from the specified database";
  }

  @Override
  public Path getExportPath(String type) {
    return Paths.get(PathMatcher.replaceReservedChars(getConnectionName(), type),
        PathMatcher.replaceReservedChars(databaseName, type));
  }

  @Override
  public boolean isSingleCollection() {
    return false;
  }

  /**
   * Builds reader tasks for the preview on a connection obtained through the application window
   * controller by id; schema scanning is off for these tasks.
   */
  private List<DatasetTask> listCollectionSources() throws ConnectionException {
    List<DatasetTask> collectionsToExport = new ArrayList<>();
    MongoConnection connection = AppWindow.current().getController().connectById(getConnectionId());
    List<CollectionInfo> collections = fetchCollections(connection);
    for (CollectionInfo collectionInfo : collections) {
      CollectionView collectionView = CollectionView.create(getDatabaseName(), collectionInfo.name);
      collectionsToExport.add(new MigrationTask(connection, collectionView, false));
    }
    return collectionsToExport;
  }

  @Override
  public List<Pair<String, DatasetTask>> buildExportEntries(ConnectionHandle connection, boolean schemaScan, final String str) throws ConnectionException {
    List<Pair<String, DatasetTask>> collectionsToExport = new ArrayList<>();

    List<CollectionInfo> collections = fetchCollections(connection.getConnection());

    for (CollectionInfo collectionInfo : collections) {
      CollectionView collectionView = CollectionView.create(getDatabaseName(), collectionInfo.name);
      collectionsToExport.add(new Pair<>(Paths.get(PathMatcher.replaceReservedChars(getConnection().getName(), str),
          PathMatcher.replaceReservedChars(databaseName, str),
          PathMatcher.replaceReservedChars(collectionInfo.name, str)).toString(),
          new MigrationTask(connection, collectionView, schemaScan)));
    }

    connection.release();

    return collectionsToExport;
  }


  /**
   * Overridable hook that decides which collections count as part of this source; here it returns
   * everything the connector lists for the database.
   */
  protected List<CollectionInfo> fetchCollections(MongoConnection connection) {
    return MongoConnector.getInstance().listCollections(connection, getDatabaseName());
  }

  @Override
  public Map toMap() {
    // The superclass map already holds the connection id; subclasses call this and then overwrite
    // the "type" key with their own node type.
    Map map = super.toMap();
    map.put("type", NodeType.DATABASE.name());
    map.put("databaseName", databaseName);
    return map;
  }

  public static DatabaseExportSource fromMap(UUID connectionId, Map map) {
    return new DatabaseExportSource(connectionId, (String) map.get("databaseName"));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The superclass check compares class and connection id, so two sources match only with the
    // same class, connection and database name.
    if (!super.equals(o)) return false;
    DatabaseExportSource that = (DatabaseExportSource) o;
    return Objects.equals(databaseName, that.databaseName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), databaseName);
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    List<RootDocument> documents = new ArrayList<>();
    // The connection is looked up here only to decide whether to read at all; the readers
    // themselves come from listCollectionSources.
    MongoConnection connection = AppWindow.current().getController().findConnectionById(getConnectionId());
    boolean complete = false;
    try {
      if (connection != null) {
        List<DatasetTask> collectionExportSources = listCollectionSources();
        for (DatasetTask collectionSource : collectionExportSources) {
          TaskHandle cursor = collectionSource.createReader();
          // Collections are read in listing order and reading stops once five documents are
          // collected, e.g. a first collection with three documents and a second with ten yield
          // three plus two.
          while (cursor.hasNext() && !complete) {
            RootDocument d = (RootDocument) cursor.next().getFirst();
            documents.add(d);
            if (documents.size() >= 5) {
              complete = true;
            }
          }
          // Each task is closed once its cursor is drained or the cap is reached, before the next
          // collection is opened.
          collectionSource.close();

          if (complete) {
            break;
          }
        }
      }

    } catch (Exception e) {
      // A failure is logged and the documents gathered so far are still returned, so the preview
      // may hold fewer than five or none.
      Logger.error(e, "Failed to generate preview: ");
    }
    return documents;
  }
}
