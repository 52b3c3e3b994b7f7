/*
 * Exports the result of one find query on a single collection: filter, projection and sort as
 * strings, plus skip and limit as ints. buildFindQuery turns these fields into a CollectionView.
 * The export entry, the limited schema-scan source, the preview and the JSON text each start from
 * a fresh view built by it. getQueryString renders the same fields as shell text through
 * MongoShellFormatter, and getDetail flattens that text to one line. toMap and fromMap store and
 * restore all five query fields next to the database and collection names kept by the superclass.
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

import t3.eldanex.actions.AppWindow;
import t3.utils.MongoShellFormatter;
import t3.utils.PathMatcher;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import app.utils.document.RootDocument;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;
import t3.utils.codec.query.CollectionView;

public class FindQueryExportSource extends SerializableSingleExportSource {
  private String query;
  private String projection;
  private String sort;
  private int skip;
  private int limit;

  public FindQueryExportSource(UUID connectionId, String db, String coll, String query, String projections, String sort, int skip, int limit) {
    super(connectionId, db, coll);
    this.query = query;
    this.projection = projections;
    this.sort = sort;
    this.skip = skip;
    this.limit = limit;
  }

  @Override
  public boolean isQueryBased() {
    return true;
  }

  @Override
  public String getQueryString() {
    // Reads the protected collectionName field directly, while the query parts go through their
    // getters.
    return MongoShellFormatter.buildFindQuery(collectionName, getQuery(), getProjection(), getSort(), getSkip(), getLimit());
  }

  @Override
  public String getQueryJson() throws Exception {
    return buildFindQuery().getQuery().toJson();
  }

  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getCollectionName() {
    return collectionName;
  }

  public String getQuery() {
    return query;
  }

  public String getProjection() {
    return projection;
  }

  public String getSort() {
    return sort;
  }

  public int getSkip() {
    return skip;
  }

  public int getLimit() {
    return limit;
  }

  @Override
  public String getDetail() {
    // Removes every newline and each run of tabs, so a multi-line formatted query shows as a
    // single line.
    return getQueryString()
        .replace("\n", "")
        .replaceAll("(\t)+", "");
  }

  @Override
  public String getSourceString() {
    // Appends a marker to the connection, database and collection text from the superclass, e.g.
    // "Not Connected > shop > orders > Find query".
    return super.getSourceString() + " > Find query";
  }

  @Override
  public String getTypeString() {
    return "Find Query";
  }

  @Override
  public String getDescription() {
    return "Result of the specified find query";
  }

  @Override
  public Path getExportPath(String type) {
    MongoConnectionInfo connection = getConnection();
    String connName = (connection == null) ? "unspecified" : connection.getName();
    return Paths.get(PathMatcher.replaceReservedChars(connName, type),
        PathMatcher.replaceReservedChars(databaseName, type),
        PathMatcher.replaceReservedChars(collectionName, type),
        "find_query");
  }

  @Override
  public boolean isSingleCollection() {
    return true;
  }

  private DatasetTask createCollectionSource(MongoConnection connection, boolean schemaScan, CollectionView collectionView) {
    return new MigrationTask(connection, collectionView, schemaScan);
  }

  /**
   * Creates a new view on every call, so callers that change its limit leave this source's stored
   * fields untouched.
   */
  private CollectionView buildFindQuery() throws Exception {
    CollectionView collectionView = CollectionView.create(getDatabaseName(), getCollectionName());
    collectionView.setQuery(query, projection);
    collectionView.setSkip(skip);
    collectionView.setSort(sort);
    collectionView.setLimit(limit);
    return collectionView;
  }

  @Override
  public List<Pair<String, DatasetTask>> buildExportEntries(
      ConnectionHandle connection, boolean schemaScan, final String str
  ) throws Exception {
    CollectionView collectionView = buildFindQuery();
    // A single-collection source yields exactly one entry whose key is an empty string, unlike the
    // multi-collection sources that key entries by relative path.
    return Collections.singletonList(new Pair<>("", new MigrationTask(connection, collectionView, schemaScan)));
  }

  @Override
  public DatasetTask getLimitedSource(int limit) {
    DatasetTask src = null;
    MongoConnection connection = AppWindow.current().getController().findConnectionById(getConnectionId());
    try {
      if (connection != null) {
        CollectionView collectionView = buildFindQuery();
        if (collectionView.getLimit() <= 0) {
          collectionView.setLimit(limit);
        } else {
          collectionView.setLimit(Math.min(collectionView.getLimit(), limit));
        }
        // Schema scanning is on for this task; if the connection is not found null is returned,
        // and if building the view fails the error is logged and null is returned.
        src = createCollectionSource(connection, true, collectionView);
      }
    } catch (Exception e) {
      Logger.error(e, "Failed to read schema");
    }
    return src;
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", NodeType.FIND_QUERY.name());
    map.put("query", query);
    map.put("projection", projection);
    map.put("sort", sort);
    map.put("skip", skip);
    map.put("limit", limit);

    return map;
  }

  public static FindQueryExportSource fromMap(UUID connectionId, Map map) {
    String databaseName = (String) map.get("databaseName");
    String collectionName = (String) map.get("collectionName");
    String query = (String) map.get("query");
    String projection = (String) map.get("projection");
    String sort = (String) map.get("sort");
    // Both numbers must be present as Integer values; a missing key fails when the null is
    // unboxed.
    int skip = (int) map.get("skip");
    int limit = (int) map.get("limit");

    return new FindQueryExportSource(connectionId, databaseName, collectionName, query, projection, sort, skip, limit);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    FindQueryExportSource that = (FindQueryExportSource) o;
    // Equal only when the superclass fields (class, connection, database, collection) and all five
    // query fields match.
    return skip == that.skip &&
        limit == that.limit &&
        Objects.equals(query, that.query) &&
        Objects.equals(projection, that.projection) &&
        Objects.equals(sort, that.sort);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), query, projection, sort, skip, limit);
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    List<RootDocument> documents = new ArrayList<>();
    MongoConnection connection = AppWindow.current().getController().findConnectionById(getConnectionId());
    try {
      if (connection != null) {
        // Limit to 5 docs max
        CollectionView collectionView = (limit <= 0 || limit > 5) ?
            buildFindQuery().limit(5) : buildFindQuery();
        MigrationTask collectionExportSource =
            new MigrationTask(connection, collectionView, true);
        TaskHandle cursor = collectionExportSource.createReader();
        // The cursor is read to the end, since the view itself already caps the count.
        while (cursor.hasNext()) {
          RootDocument d = (RootDocument) cursor.next().getFirst();
          documents.add(d);
        }
      }

    } catch (Exception e) {
      // Errors while building the view or reading are logged, and whatever was read so far is
      // returned.
      Logger.error(e, "Failed to generate preview: ");
    }
    return documents;
  }
}
