/*
 * Wraps the embedded documents of an array value as a fixed, in-memory export source. The
 * constructor copies the matching children into a list once, and the document, limited and preview
 * sources all read from that list rather than from the database. The connection, database and
 * collection from the base class only shape the source text and the folder path of the export.
 */
package t3.utils.export.nodes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.common.base.Strings;

import app.utils.connman.MongoConnectionInfo;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import t3.utils.PathMatcher;
import t3.utils.source.DatasetTask;
import t3.utils.source.DocumentListSource;

/**
 * Export source for the documents held in an array value, one document per embedded document of
 * the array; other elements are left out.
 */
public class ArrayNode extends ExportSourceBase {

  /**
   * Filled only in the constructor; getDocuments returns this same list, so any change a caller
   * makes to it shows up in every later source and preview.
   */
  private final List<RootDocument> documents = new ArrayList<>();

  public ArrayNode(ArrayValue array, UUID connectionId, String databaseName, String collectionName) {
    super(connectionId, databaseName, collectionName);
    for (Object element : array.getChildren()) {
      if (element instanceof CollectionItem) {
        // A child that is already a RootDocument is kept as it is, any other CollectionItem is
        // wrapped in a new RootDocument, and elements that are not CollectionItems are skipped.
        documents.add(element instanceof RootDocument ? (RootDocument) element : new RootDocument((CollectionItem) element));
      }
    }
  }

  public List<RootDocument> getDocuments() {
    return documents;
  }

  @Override
  public String getDetail() {
    // Singular only for exactly one: 1 gives "1 document", while 0 or 3 give "0 documents" or "3
    // documents".
    return documents.size() + (documents.size() == 1 ? " document" : " documents");
  }

  @Override
  public String getSourceString() {
    String src = super.getSourceString();
    // A null or empty base string gives just the count; otherwise the count follows the base
    // string after " > ".
    return (Strings.isNullOrEmpty(src) ? "" : (src + " > ")) + getDetail();
  }

  @Override
  public String getTypeString() {
    return "Array documents";
  }

  @Override
  public String getDescription() {
    return "Documents of an array";
  }

  @Override
  public Path getExportPath(String type) {
    MongoConnectionInfo connection = getConnection();
    String dbName = getDatabaseName();
    String collName = getCollectionName();
    // If any of the three parts is missing, the whole hierarchy is dropped for the bare relative
    // folder rather than a partial path.
    if (connection == null || dbName == null || collName == null) {
      return Paths.get("array_documents");
    }
    return Paths.get(PathMatcher.replaceReservedChars(connection.getName(), type),
        PathMatcher.replaceReservedChars(dbName, type),
        PathMatcher.replaceReservedChars(collName, type),
        "array_documents");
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
    // The limit is ignored, so the whole in-memory list is returned.
    return getDocumentSource();
  }

  @Override
  public String getTableName() {
    return "array_documents";
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    // At most five documents; subList returns a view backed by the list, not a copy.
    return (documents.size() > 5) ? documents.subList(0, 5) : documents;
  }
}
