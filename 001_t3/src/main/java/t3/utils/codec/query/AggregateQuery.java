/*
 * Builds and runs a MongoDB aggregation pipeline as a cursor-backed query. An instance starts
 * either empty or parsed from a call chain whose first call is aggregate(). That call takes a list
 * of stage documents plus an optional options document, or stage documents as separate arguments.
 * Any later calls are appended after the aggregate call that the constructor records. Stages live
 * in one mutable list, and namedStages maps ids such as "query" or "sort" to the same stage
 * documents added through putStage. execute() runs the pipeline when the base class opens its
 * iterator, countWithTimeout runs a modified copy, and explain sends the command built by
 * buildExplainCommand.
 */
package t3.utils.codec.query;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.aggregation.AggregationStage;
import t3.utils.DocumentConverter;
import t3.utils.command.CommandResults;
import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.queryplan.ExplainRequest;
import app.utils.queryplan.ExplainResult;

public class AggregateQuery extends CollectionCursor {
    private static final String AGGREGATE_NAME = "aggregate";
    /**
     * Built once with nothing set and shared by create and fromCallChain when no options document
     * is given.
     */
    private static final AggregationOptions DEFAULT_OPTIONS = AggregationOptions.builder().build();

    /** aggregation pipeline stages */
    private List<Document> stages;
    /** dictionary mapping the id of a named stage to its stage document */
    private Map<String, Document> namedStages = new HashMap<>();
    /** server options */
    private AggregationOptions options;
    /** whether to only explain this query */
    private boolean explain;

    /**
     * Starts from a fresh ArrayList so the builder methods can append stages, with no trailing
     * calls.
     */
    public static AggregateQuery create(String database, String collection) {
        return new AggregateQuery(database, collection, new ArrayList<>(), DEFAULT_OPTIONS, false, null);
    }

    public static AggregateQuery fromCallChain(String database, String collection, CallChain calls) {
        // An empty chain has no aggregate call to parse, so it is rejected before calls.get(0).
        if (calls.isEmpty())
            throw new IllegalArgumentException("empty call chain");
        Call aggregateCall = calls.get(0);
        if (!AGGREGATE_NAME.equals(aggregateCall.getName()))
            throw new IllegalArgumentException("expected a call to aggregate()");
        List<Document> stages = new ArrayList<>();
        /*
         * db.collection.aggregate(
            [
              { <stage> },
              ...
            ],
            {
              options
            }
          )
         */
        AggregationOptions options = DEFAULT_OPTIONS;
        // Stays false unless the options document carries a boolean "explain" field.
        boolean explain = false;
        int argumentCount = aggregateCall.argumentCount();
        if (argumentCount > 0) {
            // List form: every element must be a Document, and the exception thrown inside forEach
            // propagates out of fromCallChain.
            if (aggregateCall.argument(0) instanceof List) {
                ((List) aggregateCall.argument(0)).forEach(o -> {
                    if (o instanceof Document)
                        stages.add((Document) o);
                    else
                        throw new IllegalArgumentException("first argument to aggregate() must be a list of objects");
                });
                if (argumentCount > 1) {
                    // Only argument index 1 is read as options in the list form, and it must be a
                    // document.
                    if (aggregateCall.argument(1) instanceof Document) {
                        Document document = aggregateCall.getArg(1, Document.class);
                        if (document != null) {
                            options = DocumentConverter.toAggregationOptions(document);
                            Boolean explainValue = document.getBoolean("explain");
                            if (explainValue != null)
                                explain = explainValue;
                        }
                    } else {
                        throw new IllegalArgumentException("options argument to aggregate() must be an object");
                    }
                }
            } else if (aggregateCall.argument(0) instanceof Document) {
             /*
               db.collection.aggregate(
                 { <stage> },
                 ...
               )
             */
                for (int i = 0; i < aggregateCall.argumentCount(); i ++) {
                    // Separate-argument form: every argument, from index 0 on, is taken as one
                    // stage, so no options document can be passed this way.
                    Document document = aggregateCall.getArg(i, Document.class);
                    if (document != null) {
                        stages.add(document);
                    } else {
                        throw new IllegalArgumentException("each argument to aggregate() must be an object");
                    }
                }
            }
        }
        // Calls after aggregate() are copied into their own chain so the constructor can append
        // them after the aggregate call it builds.
        CallChain rest = new CallChain();
        calls.stream().skip(1).forEach(rest::add);
        return new AggregateQuery(database, collection, stages, options, explain, rest);
    }

    protected AggregateQuery(String database, String collection, List<Document> stages, AggregationOptions options, boolean explain, CallChain calls) {
        // The base constructor runs appendCall, and so isValidState, before stages and options are
        // assigned here. The check therefore depends only on the first call being the aggregate
        // call built on this line.
        super(null, database, collection, new CallChain(new Call(AGGREGATE_NAME, stages, DocumentConverter.aggregationOptionsToDocument(options))));
        this.stages = stages;
        this.options = options;
        this.explain = explain;
        // Each appended call goes through checkState again.
        if (calls != null)
            calls.forEach(this::appendCall);
        // Replaces the description that the base constructor took from describe().
        setDescription("Aggregate Query");
    }

    public AggregationOptions getOptions() {
        return options;
    }

    /**
     * Changes the options used by execute, explain and countWithTimeout, while the aggregate call
     * in the chain keeps the options from construction.
     */
    public void setOptions(AggregationOptions options) {
        this.options = options;
    }

    public boolean isExplain() {
        return explain;
    }

    public List<Document> getStages() {
        return stages;
    }

    /**
     * An unknown operator is only logged and is still added. The new document is returned so
     * putStage can record it.
     */
    public Document addStage(String operator, Object body) {
        if (AggregationStage.fromOperatorName(operator) == null)
            Logger.warn("unknown operator: " + operator);
        Document document = new Document(operator, body);
        stages.add(document);
        return document;
    }

    /**
     * Removes every stage with a non-null value under the operator key. For example, [$match,
     * $out] with "$out" becomes [$match] and the method returns true.
     */
    public boolean removeStage(String operator) {
        Objects.requireNonNull(operator, "Cannot remove a null stage");
        if (AggregationStage.fromOperatorName(operator) == null)
            Logger.warn("unknown operator: " + operator);
        return stages.removeIf(document -> document.get(operator) != null);
    }

    /**
     * Adds the document as given, with no operator check.
     */
    public void appendStage(Document stage) {
        stages.add(stage);
    }

    /**
     * Reusing an id replaces only the map entry. The earlier document stays in stages, so calling
     * sort twice leaves two $sort stages and getStage("sort") returns the second.
     */
    public void putStage(String id, String operator, Object body) {
        namedStages.put(id, addStage(operator, body));
    }

    public Document getStage(String id) {
        return namedStages.get(id);
    }

    /**
     * A null or empty query adds no stage but still records an empty document under "query", so
     * getStage("query") is non-null.
     */
    public AggregateQuery match(Document query) {
        if (query == null || query.isEmpty()) {
            namedStages.put("query", new Document());
        } else {
            putStage("query", "$match", query);
        }
        return this;
    }

    /**
     * A null projection adds nothing.
     */
    public AggregateQuery project(Document projection) {
        if (projection != null)
            putStage("projection", "$project", projection);
        return this;
    }

    public AggregateQuery sort(Document sort) {
        if (sort != null)
            putStage("sort", "$sort", sort);
        return this;
    }

    /**
     * Zero or negative values add no stage. These stages are separate from the base skipCount and
     * limitCount.
     */
    public AggregateQuery skip(int skip) {
        if (skip > 0)
            putStage(SKIP_STAGE, "$skip", skip);
        return this;
    }

    public AggregateQuery limit(int limit) {
        if (limit > 0)
            putStage(LIMIT_STAGE, "$limit", limit);
        return this;
    }

    /**
     * The pipeline is complete once built, so there is nothing to prepare.
     */
    @Override
    public void prepare() {
    }

    @Override
    protected void execute() {
        // Called from openIterator when there is no iterable. setIterable then applies a positive
        // base batchSize after applyOptions, so that value overrides the options batch size.
        AggregateIterable iterable = getMongoCollection().aggregate(stages);
        setIterable(applyOptions(iterable, options));
    }

    @Override
    public ExplainResult explain(ExplainRequest request) {
        // aggregate pipeline:
        //  {
        //      explain: {
        //          aggregate: <collection>,
        //          pipeline: [ <pipeline> ],
        //          cursor: {}
        //      },
        //      verbosity: string
        //  }
        Document response = getMongoDatabase().runCommand(buildExplainCommand(getCollection(), stages, request, getOptions()));
        // A failed response is still passed to ExplainResult.parse, with only a warning logged.
        if (!CommandResults.isOk(response)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }
        return ExplainResult.parse(response, this.getConnection().getCache());
    }

    /**
     * For collection "c" with one $match stage and no options, this yields {explain: {aggregate:
     * "c", pipeline: [...], cursor: {}}, verbosity: <request name>}. Null options are allowed, but
     * the other three arguments are required.
     */
    public static Document buildExplainCommand(String collection, List<Document> stages, final ExplainRequest request, final AggregationOptions options) {
        Objects.requireNonNull(stages);
        Objects.requireNonNull(collection);
        Objects.requireNonNull(request);
        final Document command = new Document("aggregate", collection).append("pipeline", stages);
        if (options != null) {
            command.putAll(DocumentConverter.aggregationOptionsToDocument(options));
        }
        // putIfAbsent keeps any cursor entry that came from the options document.
        command.putIfAbsent("cursor", new Document());
        final Document document = new Document("explain", command);
        document.append("verbosity", request.getName());
        return document;
    }

    @Override
    public long countWithTimeout(long maxTimeMillis) throws MongoExecutionTimeoutException {
        long count = 0;
        final MongoConnection connection = getConnection();
        try {
            // Works on a copy so the counting stage and the $out/$merge removal do not change this
            // query's pipeline.
            final AggregateQuery aggregateQuery = copyAggregate();

            final String COUNT = "count";
            // Servers from 3.4 use $count. Older ones get a $group with _id null that sums 1 per
            // document into the same "count" field.
            if (connection.isEffectiveVersionOrLater(ServerVersion.ofMajorMinor(3, 4))) {
                aggregateQuery.addStage("$count", COUNT);
            } else {
                // Same behavior as $count:
                aggregateQuery.addStage("$group", new Document("_id", null).append(COUNT, new Document("$sum", 1)));
            }
            // Write stages are removed so counting does not write output.
            if (aggregateQuery.removeStage("$out"))
                Logger.debug("AggregateQuery::getSize: Removed $out operator from aggregation pipeline");
            if (aggregateQuery.removeStage("$merge"))
                Logger.debug("AggregateQuery::getSize: Removed $merge operator from aggregation pipeline");
            final MongoCollection collection = getMongoCollection();
            AggregationOptions options = getOptions();
            final long givenMaxTimeMillis = options.getMaxTime(TimeUnit.MILLISECONDS);
            // The caller's limit wins when the options have none, or when it is nonzero and
            // smaller. For example, 5000 in the options and 2000 passed gives 2000, while 5000 and
            // 0 keeps 5000.
            if (givenMaxTimeMillis == 0 || (maxTimeMillis != 0 && maxTimeMillis < givenMaxTimeMillis)) {
                options = toBuilder(options).maxTime(maxTimeMillis, TimeUnit.MILLISECONDS).build();
            }
            AggregateIterable iterable = applyOptions(collection.aggregate(aggregateQuery.getStages()), options);
            MongoCursor cursor = iterable.iterator();
            // When no document comes back, count stays 0.
            if (cursor.hasNext()) {
                Document resultDoc = (Document) cursor.next();
                if (resultDoc.containsKey(COUNT)) {
                    // Read through Number so both int and long results convert.
                    count = ((Number) resultDoc.get(COUNT)).longValue();
                }
            }
        } catch (CloneNotSupportedException ignored) {
        }
        return count;
    }

    @Override
    protected boolean isValidState() {
        // ensure the query was initialized with a call to aggregate()
        return AGGREGATE_NAME.equals(firstCall().getName()) && super.isValidState();
    }

    /**
     * The stages list and the named map become new containers holding the same Document objects.
     * copyCursor drops the cursor and iterable and resets skip and limit.
     */
    public AggregateQuery copyAggregate() throws CloneNotSupportedException {
        final AggregateQuery that = (AggregateQuery) super.copyCursor();
        that.options = DocumentConverter.normalizeAggregationOptions(this.options);
        that.explain = this.explain;
        // The casts require ArrayList and HashMap, which create and fromCallChain supply.
        that.stages = (List<Document>) ((ArrayList<Document>) this.stages).clone();
        that.namedStages = (Map<String, Document>) ((HashMap<String, Document>) this.namedStages).clone();
        return that;
    }

    @Override
    public String describe() {
        // A constant, so it is safe to call from the base constructor.
        return "{ aggregation pipeline }";
    }

    @Override
    public void checkServerVersion(MongoConnection connection) {
        for (Document stage : stages) {
            // Takes the first key of each stage document as its operator.
            String operator = stage.keySet().iterator().next();
            AggregationStage stageRef = AggregationStage.fromOperatorName(operator);
            if (stageRef == null) {
                Logger.warn("unknown operator: " + operator);
                continue;
            }
            // Throws on the first stage that isInCompatibleVersion reports for the connection's
            // effective version; unknown operators are only logged.
            if (stageRef.isInCompatibleVersion(connection.getEffectiveVersion())) {
                ServerVersion version = stageRef.getMinMongoServerVersion();
                throw new RuntimeException(String.format("This query can only be executed on MongoDB server version %s or later.",
                        version.toMajorMinorString()));
            }
        }
    }

    public String requiredServerVersion() {
        // Starts at 2.0 and moves to a known stage's minimum whenever that minimum is atLeast the
        // current value; unknown operators are skipped.
        ServerVersion version = ServerVersion.ofMajorMinor(2, 0);
        for (Document stage : stages) {
            AggregationStage stageRef = AggregationStage.fromOperatorName(stage.keySet().iterator().next());
            if (stageRef == null) {
                continue;
            }
            ServerVersion required = stageRef.getMinMongoServerVersion();
            if (required.atLeast(version)) {
                version = stageRef.getMinMongoServerVersion();
            }
        }
        return version.toMajorMinorString();
    }

    public boolean isEmpty() {
        return stages.isEmpty();
    }

    /**
     * allowDiskUse and maxTime are always set, and the other options only when non-null. The same
     * iterable is returned for chaining.
     */
    public static AggregateIterable applyOptions(AggregateIterable aggregate, AggregationOptions aggregationOptions) {
        Objects.requireNonNull(aggregate);
        Objects.requireNonNull(aggregationOptions);
        aggregate.allowDiskUse(aggregationOptions.getAllowDiskUse())
                .maxTime(aggregationOptions.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        if (aggregationOptions.getBatchSize() != null)
            aggregate.batchSize(aggregationOptions.getBatchSize());
        if (aggregationOptions.getBypassDocumentValidation() != null)
            aggregate.bypassDocumentValidation(aggregationOptions.getBypassDocumentValidation());
        if (aggregationOptions.getCollation() != null)
            aggregate.collation(aggregationOptions.getCollation());
        return aggregate;
    }

    private static AggregationOptions.Builder toBuilder(AggregationOptions aggregationOptions) {
        // copies every option into a new builder
        return AggregationOptions.builder()
                .batchSize(aggregationOptions.getBatchSize())
                .allowDiskUse(aggregationOptions.getAllowDiskUse())
                .outputMode(aggregationOptions.getOutputMode())
                .maxTime(aggregationOptions.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                .bypassDocumentValidation(aggregationOptions.getBypassDocumentValidation())
                .collation(aggregationOptions.getCollation());
    }

    @Override
    public CollectionCursor copyCursor() throws CloneNotSupportedException {
        // Every copy path, copyCursor, cloneQuery and clone, goes through copyAggregate so stages
        // and named stages are duplicated.
        return this.copyAggregate();
    }

    @Override
    public Query cloneQuery() throws CloneNotSupportedException {
        return this.copyAggregate();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copyAggregate();
    }
}
