/*
 * Holds the documents of a shown query result together with the cursor that can deliver the rest
 * of them. When the source is not limited, getDocumentSource chains the loaded list and the cursor
 * through a CachedSource. Once it is limited, or when there is no cursor, every source reads the
 * loaded list only. Query text that is not empty marks the source as query based and is returned
 * as its query string.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import t3.utils.PathMatcher;
import t3.utils.source.CachedSource;
import t3.utils.source.DatasetTask;
import t3.utils.source.DocumentListSource;

/**
 * Export source for the result of the query shown in a view: the documents already loaded,
 * followed by the rest of the open cursor. Once limited (after it was exported once, since the
 * cursor is then used up) only the loaded documents are exported.
 */
public class CursorNode extends ExportSourceBase {

  private final String queryText;
  /**
   * The caller's list is stored as it is, not copied, and the raw List parameter is taken
   * unchecked as RootDocuments.
   */
  private final List<RootDocument> documents;
  /**
   * May be null, in which case isLimited always returns true.
   */
  private final MongoCursor cursor;
  /**
   * Starts false and changes only through setLimited.
   */
  private boolean limited;

  public CursorNode(String queryText, List documents, MongoCursor cursor, UUID connectionId, String databaseName, String collectionName) {
    super(connectionId, databaseName, collectionName);
    this.queryText = queryText;
    this.documents = documents;
    this.cursor = cursor;
  }

  public boolean isLimited() {
    // A null cursor counts as limited, so getDocumentSource never passes a null cursor to
    // CachedSource.
    return limited || cursor == null;
  }

  public void setLimited(boolean limited) {
    this.limited = limited;
  }

  public List<RootDocument> getDocuments() {
    return documents;
  }

  @Override
  public boolean isQueryBased() {
    return !Strings.isNullOrEmpty(queryText);
  }

  @Override
  public String getQueryString() {
    return queryText;
  }

  @Override
  public String getDetail() {
    if (isLimited()) {
      // Only a limited source knows its full size up front, so only then is the count shown,
      // singular just for one.
      return documents.size() + (documents.size() == 1 ? " document" : " documents");
    }
    return "Current query result";
  }

  @Override
  public String getSourceString() {
    String src = super.getSourceString();
    return (Strings.isNullOrEmpty(src) ? "" : (src + " > ")) + getDetail();
  }

  @Override
  public String getTypeString() {
    return "Current query result";
  }

  @Override
  public String getDescription() {
    return "Documents of the current query result";
  }

  @Override
  public Path getExportPath(String type) {
    MongoConnectionInfo connection = getConnection();
    String dbName = getDatabaseName();
    String collName = getCollectionName();
    // If any part is missing, the whole hierarchy is dropped for the bare folder, as in the array
    // source.
    if (connection == null || dbName == null || collName == null) {
      return Paths.get("query_result");
    }
    return Paths.get(PathMatcher.replaceReservedChars(connection.getName(), type),
        PathMatcher.replaceReservedChars(dbName, type),
        PathMatcher.replaceReservedChars(collName, type),
        "query_result");
  }

  @Override
  public boolean isSingleCollection() {
    return true;
  }

  @Override
  public DatasetTask getDocumentSource() {
    if (isLimited()) {
      return new DocumentListSource(documents);
    }
    // Documents already loaded come first, then whatever the cursor still holds.
    return new CachedSource(documents, cursor);
  }

  @Override
  public DatasetTask getLimitedSource(int limit) {
    // The cursor is never read here, even when the source is not limited. With 12 loaded
    // documents, a limit of 5 gives a view of the first five and a limit of 20 gives all 12. The
    // limit must not be negative, because subList would then throw.
    return new DocumentListSource(documents.size() > limit ? documents.subList(0, limit) : documents);
  }

  @Override
  public String getTableName() {
    String collName = getCollectionName();
    // A null or empty collection name falls back to "query_result".
    return Strings.isNullOrEmpty(collName) ? "query_result" : collName;
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    // The preview takes at most five documents from the loaded list, never from the cursor.
    return (documents.size() > 5) ? documents.subList(0, 5) : documents;
  }
}
