/*
 * Export source that runs a stored aggregation pipeline on one collection. The pipeline and
 * options are kept as given at construction, and buildQuery turns them into a new AggregateQuery
 * for both the full export in buildExportEntries and the limited run behind getLimitedSource and
 * getPreviewDocuments. toMap and fromMap save the stages as JSON strings and the options field by
 * field. Equality covers the parent's fields and the pipeline, not the options.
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
import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import t3.eldanex.actions.AppWindow;
import t3.utils.MongoShellFormatter;
import t3.utils.PathMatcher;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;

/**
 * Export source for the result of an aggregation pipeline on one collection.
 */
public class AggregationQueryNode extends SerializableSingleExportSource {
  private final List<Document> pipeline;
  private final AggregationOptions aggregationOptions;

  public AggregationQueryNode(UUID connectionId, String db, String coll, List<Document> pipeline, AggregationOptions options) {
    super(connectionId, db, coll);
    // The pipeline list is copied here, yet getPipeline returns this internal copy, so callers can
    // still change the stored stages.
    this.pipeline = pipeline != null ? new ArrayList<>(pipeline) : new ArrayList<>();
    // A null options argument becomes the driver's default AggregationOptions, so later calls need
    // no null checks.
    this.aggregationOptions = options != null ? options : AggregationOptions.builder().build();
  }

  public List<Document> getPipeline() {
    return pipeline;
  }

  public AggregationOptions getAggregationOptions() {
    return aggregationOptions;
  }

  @Override
  public boolean isQueryBased() {
    return true;
  }

  @Override
  public String getQueryString() {
    return MongoShellFormatter.buildAggregateQuery(collectionName, pipeline, aggregationOptions);
  }

  @Override
  public String getQueryJson() throws Exception {
    return new Document("pipeline", pipeline).toJson();
  }

  @Override
  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public String getCollectionName() {
    return collectionName;
  }

  @Override
  public String getDetail() {
    // Joins the multi-line shell query into one line by dropping newlines and tab runs.
    return getQueryString()
        .replace("\n", "")
        .replaceAll("(\t)+", "");
  }

  @Override
  public String getSourceString() {
    return super.getSourceString() + " > Aggregation query";
  }

  @Override
  public String getTypeString() {
    return "Aggregation Query";
  }

  @Override
  public String getDescription() {
    return "Result of the specified aggregation query";
  }

  @Override
  public Path getExportPath(String type) {
    MongoConnectionInfo connection = getConnection();
    String connName = (connection == null) ? "unspecified" : connection.getName();
    // Builds connection/database/collection/aggregation_query, with "unspecified" in place of the
    // connection name when no connection is found.
    return Paths.get(PathMatcher.replaceReservedChars(connName, type),
        PathMatcher.replaceReservedChars(databaseName, type),
        PathMatcher.replaceReservedChars(collectionName, type),
        "aggregation_query");
  }

  /**
   * A fresh query is built on each call, so callers may add stages without changing this source.
   */
  private AggregateQuery buildQuery() {
    AggregateQuery query = AggregateQuery.create(databaseName, collectionName);
    // Each stage is wrapped in a new top-level Document so the query holds its own stage objects
    // rather than those in the stored list.
    pipeline.forEach(stage -> query.appendStage(new Document(stage)));
    query.setOptions(aggregationOptions);
    return query;
  }

  @Override
  public List<Pair<String, DatasetTask>> buildExportEntries(
      ConnectionHandle connection, boolean schemaScan, final String str) throws Exception {
    // A single entry with an empty name, since one query yields one dataset.
    return Collections.singletonList(new Pair<>("", new MigrationTask(connection, buildQuery(), schemaScan)));
  }

  @Override
  public DatasetTask getLimitedSource(int limit) {
    // Looks the connection up by id in the current window; when it is gone, null is returned and
    // getPreviewDocuments yields an empty list.
    MongoConnection connection = AppWindow.current().getController().findConnectionById(getConnectionId());
    if (connection == null) {
      return null;
    }
    return new MigrationTask(connection, buildQuery().limit(limit), true);
  }

  @Override
  public Map toMap() {
    Map map = super.toMap();
    map.put("type", NodeType.AGGREGATION_QUERY.name());
    List<String> stages = new ArrayList<>();
    pipeline.forEach(stage -> stages.add(stage.toJson()));
    map.put("pipeline", stages);
    // allowDiskUse and batchSize are saved only when set, whereas maxTimeMS is always saved, so
    // fromMap always sets a max time.
    if (aggregationOptions.getAllowDiskUse() != null) {
      map.put("allowDiskUse", aggregationOptions.getAllowDiskUse());
    }
    if (aggregationOptions.getBatchSize() != null) {
      map.put("batchSize", aggregationOptions.getBatchSize());
    }
    map.put("maxTimeMS", aggregationOptions.getMaxTime(TimeUnit.MILLISECONDS));
    if (aggregationOptions.getCollation() != null) {
      // The collation is saved as a JSON string of its document form and parsed again by fromMap.
      map.put("collation", aggregationOptions.getCollation().asDocument().toJson());
    }
    return map;
  }

  public static AggregationQueryNode fromMap(UUID connectionId, Map map) {
    List<Document> pipeline = new ArrayList<>();
    // fromMap expects a "pipeline" list of JSON strings; a missing key throws
    // NullPointerException.
    for (Object stage : (List) map.get("pipeline")) {
      pipeline.add(Document.parse((String) stage));
    }
    AggregationOptions.Builder options = AggregationOptions.builder();
    if (map.get("allowDiskUse") != null) {
      options.allowDiskUse((Boolean) map.get("allowDiskUse"));
    }
    if (map.get("batchSize") != null) {
      options.batchSize(((Number) map.get("batchSize")).intValue());
    }
    if (map.get("maxTimeMS") != null) {
      options.maxTime(((Number) map.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
    }
    if (map.get("collation") != null) {
      // collationOf reads back only locale, caseLevel, numericOrdering, backwards and strength;
      // any other fields in the saved document are not restored.
      options.collation(collationOf(Document.parse((String) map.get("collation"))));
    }
    return new AggregationQueryNode(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"),
        pipeline, options.build());
  }

  private static Collation collationOf(Document d) {
    Collation.Builder b = Collation.builder();
    if (d.getString("locale") != null) b.locale(d.getString("locale"));
    if (d.getBoolean("caseLevel") != null) b.caseLevel(d.getBoolean("caseLevel"));
    if (d.getBoolean("numericOrdering") != null) b.numericOrdering(d.getBoolean("numericOrdering"));
    if (d.getBoolean("backwards") != null) b.backwards(d.getBoolean("backwards"));
    // Strength is saved as an integer and mapped back through CollationStrength.fromInt.
    if (d.get("strength") != null) b.collationStrength(com.mongodb.client.model.CollationStrength.fromInt(d.getInteger("strength")));
    return b.build();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    AggregationQueryNode that = (AggregationQueryNode) o;
    // Options are not compared, so two nodes differing only in their aggregation options are equal
    // and hash alike.
    return Objects.equals(pipeline, that.pipeline);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), pipeline);
  }

  @Override
  public List<RootDocument> getPreviewDocuments() {
    List<RootDocument> documents = new ArrayList<>();
    // The preview runs the pipeline with a limit of 5 appended.
    DatasetTask source = getLimitedSource(5);
    if (source == null) {
      return documents;
    }
    try {
      // The cast holds because getLimitedSource only ever builds a MigrationTask.
      TaskHandle cursor = ((MigrationTask) source).createReader();
      while (cursor.hasNext()) {
        documents.add((RootDocument) cursor.next().getFirst());
      }
    } catch (Exception e) {
      // A failure while reading is logged, and the documents read before it are still returned.
      Logger.error(e, "Failed to generate preview: ");
    }
    return documents;
  }
}
