package t3.utils.export.nodes;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.document.RootDocument;

/**
 * A source of documents that can be exported from a MongoDB server.
 */
public interface ExportSource {

  /**
   * Whether this source defines a collection, to be mapped to a single destination.
   */
  boolean isSingleCollection();

  /**
   * True only for sources whose content comes from a query; those sources also supply
   * getQueryString and getQueryJson.
   */
  default boolean isQueryBased() {
    return false;
  }

  default String getQueryString() {
    return null;
  }

  default String getQueryJson() throws Exception {
    return null;
  }

  /**
   * Short description of the source.
   */
  String getDetail();

  /**
   * The full path from the MongoDB server to the source. Concatenated host names, db names etc.
   */
  String getSourceString();

  /**
   * The id of the associated connection.
   */
  UUID getConnectionId();

  /**
   * The name of the associated database, null if there is none.
   */
  String getDatabaseName();

  /**
   * The name of the associated collection, null if there is none.
   */
  String getCollectionName();

  /**
   * The type string of the source, e.g. "Database", "Find Query", etc.
   */
  String getTypeString();

  /**
   * A description of what the source contains.
   */
  String getDescription();

  /**
   * The relative path under which the source is exported.
   */
  Path getExportPath(String type);

  /**
   * Non-saveable sources are kept out of persisted settings and serialise only their display
   * strings.
   */
  default boolean isNonSaveable() {
    return false;
  }

  /**
   * The map must carry a "type" key naming a NodeType so that fromMap can rebuild the matching
   * class.
   */
  Map toMap();

  default String getTableName() {
    return "table_name";
  }

  /**
   * Returns at most a handful of sample documents; implementations may return an empty list or
   * null.
   */
  List<RootDocument> getPreviewDocuments();
}
