/*
 * Exports a fixed in-memory list of documents, optionally tied to the connection, database and
 * collection they were picked from. Every reader the class hands out wraps that same list in a new
 * DocumentListSource, and the preview shows at most its first five entries.
 */
package t3.utils.export.nodes;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import t3.utils.PathMatcher;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import t3.utils.source.DatasetTask;
import t3.utils.source.DocumentListSource;

public class SelectedDocumentsExportSource extends ExportSourceBase {

  private List<RootDocument> documents;

  public SelectedDocumentsExportSource(List<RootDocument> documents, UUID connectionId, String databaseName, String collectionName) {
    super(connectionId, databaseName, collectionName);
    this.documents = documents;
  }

  public List<RootDocument> getDocuments() {
    return documents;
  }

  @Override
  public String getDetail() {
    // Pluralizes by count: 1 gives "1 document", while 0 and 3 give "0 documents" and "3
    // documents".
    return documents.size() + (documents.size() == 1 ? " document" : " documents");
  }

  @Override
  public String getSourceString() {
    String src = super.getSourceString();
    // When the base has no connection, database or collection it yields an empty string, and only
    // the count text remains.
    return (Strings.isNullOrEmpty(src) ? "" : (src + " > ")) + getDetail();
  }

  @Override
  public String getTypeString() {
    return "Selected documents";
  }

  @Override
  public String getDescription() {
    return "Static group of documents";
  }

  @Override
  public Path getExportPath(String type) {
    MongoConnectionInfo connection = getConnection();
    String dbName = getDatabaseName();
    String collName = getCollectionName();
    // If any of connection, database or collection is missing, the export goes to a bare
    // selected_documents path instead of a nested one.
    if (connection == null || dbName == null || collName == null) {
      return Paths.get("selected_documents");
    }
    return Paths.get(PathMatcher.replaceReservedChars(getConnection().getName(), type),
        PathMatcher.replaceReservedChars(getDatabaseName(), type),
        PathMatcher.replaceReservedChars(getCollectionName(), type),
        "selected_documents");
  }

  @Override
  public boolean isSingleCollection() {
    return true;
  }

  @Override
  public DatasetTask getDocumentSource() {
    return new DocumentListSource(documents);
  }

  @Override
  public DatasetTask getLimitedSource(int limit) {
    // Getting selected documents doesn't need limit
    return getDocumentSource();
  }

  @Override
  public String getTableName() {
    return "selected_documents";
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    // Returns a subList view of the held list when it has more than five entries, not a copy.
    return (documents.size() > 5) ? documents.subList(0, 5) : documents;
  }
}
