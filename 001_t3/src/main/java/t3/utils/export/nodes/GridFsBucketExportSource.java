/*
 * Exports one GridFS bucket, which consists of two collections in one database: the bucket name
 * with .files appended and with .chunks appended. buildExportEntries makes one MigrationTask per
 * collection, keyed by a relative path of connection, database and collection name, while the
 * preview reads only the files collection. toMap and fromMap keep the database and bucket names
 * alongside the connection id.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.eldanex.actions.AppWindow;
import t3.utils.PathMatcher;
import app.utils.connman.MongoConnection;
import t3.utils.connman.handle.ConnectionHandle;
import app.utils.document.RootDocument;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;
import t3.utils.codec.query.CollectionView;
import t3.utils.appprops.AppProperties;

public class GridFsBucketExportSource extends ConnectionExportSource {
  private String databaseName;
  private String bucketName;

  public GridFsBucketExportSource(UUID connectionId, String databaseName, String bucketName) {
    super(connectionId);
    this.databaseName = databaseName;
    this.bucketName = bucketName;
  }

  @Override
  public String getSourceString() {
    // The connection is looked up on each call, and the result has the form connection description
    // > database > bucket.
    return getConnection().describe() + " > " + databaseName + " > " + bucketName;
  }

  @Override
  public String getDetail() {
    return getSourceString();
  }

  @Override
  public Path getExportPath(String type) {
    return Paths.get(PathMatcher.replaceReservedChars(getConnectionName(), type),
        PathMatcher.replaceReservedChars(databaseName, type),
        PathMatcher.replaceReservedChars(bucketName, type));
  }

  @Override
  public String getTypeString() {
    return "GridFS Bucket";
  }

  @Override
  public String getDescription() {
    // For bucket fs the text reads "Both GridFS Bucket collections (fs.files and fs.chunks)".
    return "Both GridFS Bucket collections (" + bucketName + ".files and "
        + bucketName + ".chunks)";
  }

  @Override
  public boolean isSingleCollection() {
    return false;
  }

  @Override
  public List<Pair<String, DatasetTask>> buildExportEntries(
      ConnectionHandle connection, boolean schemaScan, final String str) {
    List<Pair<String, DatasetTask>> collectionsToExport = new ArrayList<>();

    // For bucket fs the two views are fs.files and fs.chunks in the same database; files comes
    // first in the entry list.
    CollectionView filesCollection = CollectionView.create(databaseName, bucketName + ".files");
    CollectionView chunksCollection = CollectionView.create(databaseName, bucketName + ".chunks");

    List<CollectionView> bucketCollections = Arrays.asList(filesCollection, chunksCollection);

    for (CollectionView collectionView : bucketCollections) {
      // Keys follow the same relative path scheme as database exports, e.g. local/media/fs.files,
      // with each segment run through replaceReservedChars for the given type.
      collectionsToExport.add(new Pair<>(Paths.get(PathMatcher.replaceReservedChars(getConnection().getName(), str),
          PathMatcher.replaceReservedChars(databaseName, str),
          PathMatcher.replaceReservedChars(collectionView.getCollectionName(), str)).toString(),
          new MigrationTask(connection, collectionView, schemaScan)));
    }

    return collectionsToExport;
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    List<RootDocument> documents = new ArrayList<>();
    MongoConnection connection = AppWindow.current().getController().findConnectionById(getConnectionId());

    // The _id sort direction comes from the application's default schema scan order, so the five
    // files entries shown follow that setting.
    final int int32 = AppProperties.getInstance().getDefaultSchemaScanOrder().getSort();
    CollectionView collectionView = CollectionView
        .create(databaseName, bucketName + ".files")
        .limit(5);
    collectionView.setSort(new Document("_id", int32));
    // Without a live connection the list stays empty; chunk documents are never part of the
    // preview.
    if (connection != null) {
      MigrationTask gfsBucketSource =
          new MigrationTask(connection, collectionView, true);

      TaskHandle cursor = gfsBucketSource.createReader();
      while (cursor.hasNext()) {
        RootDocument d = (RootDocument) cursor.next().getFirst();
        documents.add(d);
      }
    }
    return documents;
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", NodeType.GRID_FS_BUCKET.name());
    // The superclass map already holds the connection id; type, database and bucket are added so
    // fromMap can rebuild the same bucket.
    map.put("databaseName", databaseName);
    map.put("bucketName", bucketName);
    return map;
  }

  public static GridFsBucketExportSource fromMap(UUID connectionId, Map map) {
    return new GridFsBucketExportSource(connectionId,
        (String) map.get("databaseName"),
        (String) map.get("bucketName"));
  }
}
