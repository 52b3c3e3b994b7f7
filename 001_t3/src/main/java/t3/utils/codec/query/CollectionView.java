/*
 * Holds a find query built from a shell call chain: the constructor reads the filter and
 * projection from find(), and the document from sort() and the numbers from skip() and limit(),
 * into fields. Setters replace these values and close the cursor. execute(), countWithTimeout(),
 * explain() and describe() all read the same five values, so a run, a count, an explain and the
 * shell text describe the same query. An empty projection or sort and a skip or limit of zero or
 * less are left out by each of them. The create factories copy the caller's chain and put find()
 * first when it is missing.
 */
package t3.utils.codec.query;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.CountOptions;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.queryplan.ExplainRequest;
import app.utils.queryplan.ExplainResult;
import t3.utils.DocumentConverter;
import t3.utils.command.CommandResults;
import t3.utils.json.DocumentParseException;
import t3.utils.json.mongo.MongoShellParser;

/**
 * Query for db.collection.find(filter, projection) with optional sort, skip and limit. The chain
 * given at creation is read once; later changes go through the setters.
 */
public class CollectionView extends CollectionCursor {
    /**
     * Used both to read arguments and to check that the chain starts with find().
     */
    private static final String FIND_NAME = "find";

    private Document filter;
    private Document projection;
    private Document sort;

    /**
     * The chain is read only here; later edits to it do not reach the fields. A skip or limit
     * given as any Number is cut to an int, so limit(5.0) gives 5, and a missing call gives 0.
     */
    protected CollectionView(MongoConnection connection, String database, String collection, CallChain calls) {
        super(connection, database, collection, calls);
        this.filter = documentArg(FIND_NAME, 0);
        this.projection = documentArg(FIND_NAME, 1);
        this.sort = documentArg("sort", 0);
        Number skip = getArg("skip", 0, Number.class);
        Number limit = getArg("limit", 0, Number.class);
        this.skipCount = skip == null ? 0 : skip.intValue();
        this.limitCount = limit == null ? 0 : limit.intValue();
    }

    private Document documentArg(String method, int index) {
        // Yields an empty Document when the call or argument is missing or is not a Map, so the
        // three document fields start out non-null.
        Object arg = getCall(method) == null ? null : getCall(method).argument(index);
        return arg instanceof Map ? new Document((Map<String, Object>) arg) : new Document();
    }

    /** A find query from a shell call chain; a chain that does not start with find() gets one. */
    public static CollectionView create(String database, String collection, CallChain calls) {
        // The copy keeps the caller's chain unchanged. A chain of sort({a: 1}).limit(5) becomes
        // find().sort({a: 1}).limit(5), which reads with an empty filter.
        CallChain chain = calls == null ? new CallChain() : calls.copy();
        if (chain.isEmpty() || !FIND_NAME.equals(chain.get(0).getName())) {
            chain.insert(0, new Call(FIND_NAME));
        }
        // Views made here have no connection; only of(connection, ...) sets one, and only when it
        // is non-null.
        return new CollectionView(null, database, collection, chain);
    }

    /** All documents of the collection. */
    public static CollectionView create(String database, String collection) {
        return create(database, collection, null);
    }

    public static CollectionView of(String database, String collection) {
        return create(database, collection, null);
    }

    public static CollectionView of(MongoConnection connection, String database, String collection) {
        CollectionView view = create(database, collection, null);
        if (connection != null) {
            view.setConnection(connection);
        }
        return view;
    }

    public static CollectionView openCollection(String database, String collection) {
        return create(database, collection, null);
    }

    public static CollectionView forCollection(String database, String collection) {
        return create(database, collection, null);
    }

    private static Document parse(String text) throws DocumentParseException {
        // Blank or null text is the empty document {}, which matches every document as a filter
        // and adds nothing as a projection or sort.
        if (text == null || text.trim().isEmpty()) {
            return new Document();
        }
        return new Document(new MongoShellParser().parseObject(text));
    }

    public String getDatabaseName() {
        return getDatabase();
    }

    public String getCollectionName() {
        return getCollection();
    }

    public Document getQuery() {
        return filter;
    }

    public Document getFilter() {
        return filter;
    }

    public Document getProjection() {
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public boolean hasProjection() {
        return projection != null && !projection.isEmpty();
    }

    public boolean hasSort() {
        return sort != null && !sort.isEmpty();
    }

    public int getSkip() {
        return skipCount;
    }

    public int getLimit() {
        return limitCount;
    }

    /** Sets filter and projection from their shell text; blank text is an empty document. */
    public void setQuery(String query, String projection) throws DocumentParseException {
        this.filter = parse(query);
        this.projection = parse(projection);
        // The open cursor was made with the old filter and projection, so it is closed once they
        // change.
        closeCursor();
    }

    public void setQuery(Document query, Document projection) {
        // null is turned into an empty document, keeping the fields non-null for hasProjection()
        // and describe().
        this.filter = query == null ? new Document() : query;
        this.projection = projection == null ? new Document() : projection;
        closeCursor();
    }

    public void setSort(String sort) throws DocumentParseException {
        this.sort = parse(sort);
        closeCursor();
    }

    public void setSort(Document sort) {
        this.sort = sort == null ? new Document() : sort;
        closeCursor();
    }

    public CollectionView sort(String sort) throws DocumentParseException {
        setSort(sort);
        return this;
    }

    public CollectionView limit(int limit) {
        setLimit(limit);
        return this;
    }

    /** Whether results are still being read: the cursor is open and not finished. */
    public boolean hasPendingWork() {
        // True only while a cursor is open and not finished.
        return isCursorOpen() && !isFinished();
    }

    /** A find query reads one collection. */
    public int getSourceCount() {
        return 1;
    }

    /** The query in shell syntax, as typed in the query editor. */
    public String getQueryString() {
        return describe();
    }

    @Override
    public void prepare() {
    }

    @Override
    protected void execute() {
        // The filter is always passed, even when empty; the other parts are added only when set,
        // matching the checks in countWithTimeout and explain.
        FindIterable iterable = getMongoCollection().find(filter);
        if (hasProjection())
            iterable.projection(projection);
        if (hasSort())
            iterable.sort(sort);
        if (skipCount > 0)
            iterable.skip(skipCount);
        if (limitCount > 0)
            iterable.limit(limitCount);
        // The result is handed to the base class instead of being read here.
        setIterable(iterable);
    }

    @Override
    public long countWithTimeout(long maxTimeMillis) throws MongoExecutionTimeoutException {
        // Skip and limit go into the count so it matches what find returns: with 100 matches, skip
        // 10 and limit 50 give 50. A count over maxTimeMillis ends in
        // MongoExecutionTimeoutException.
        CountOptions options = new CountOptions().maxTime(maxTimeMillis, TimeUnit.MILLISECONDS);
        if (skipCount > 0)
            options.skip(skipCount);
        if (limitCount > 0)
            options.limit(limitCount);
        return getMongoCollection().countDocuments(filter, options);
    }

    @Override
    public ExplainResult explain(ExplainRequest request) {
        // { explain: { find: <collection>, filter, projection, sort, skip, limit }, verbosity }
        Document find = new Document("find", getCollection()).append("filter", filter);
        if (hasProjection())
            find.append("projection", projection);
        if (hasSort())
            find.append("sort", sort);
        if (skipCount > 0)
            find.append("skip", skipCount);
        if (limitCount > 0)
            find.append("limit", limitCount);
        // The verbosity is the request's name.
        Document command = new Document("explain", find).append("verbosity", request.getName());
        Document response = getMongoDatabase().runCommand(command);
        // A failed command is only logged; the response is still parsed below.
        if (!CommandResults.isOk(response)) {
            Logger.warn("Failed to retrieve explain result for find query");
        }
        return ExplainResult.parse(response, this.getConnection().getCache());
    }

    /**
     * db.getCollection("c").find(filter, projection).sort(sort).skip(n).limit(n); called by the
     * constructor of CollectionCursor before the fields here are set, so null fields count as
     * empty.
     */
    @Override
    public String describe() {
        // For filter {a: 1} with skip 10, this gives db.getCollection("c").find({a: 1}).skip(10);
        // projection, sort and limit appear only when set, in that order.
        StringBuilder sb = new StringBuilder("db.getCollection(\"").append(getCollection()).append("\").find(");
        sb.append(DocumentConverter.toJsonOrEmpty(filter == null ? new Document() : filter));
        if (projection != null && !projection.isEmpty())
            sb.append(", ").append(DocumentConverter.toJson(projection));
        sb.append(")");
        if (sort != null && !sort.isEmpty())
            sb.append(".sort(").append(DocumentConverter.toJson(sort)).append(")");
        if (skipCount > 0)
            sb.append(".skip(").append(skipCount).append(")");
        if (limitCount > 0)
            sb.append(".limit(").append(limitCount).append(")");
        return sb.toString();
    }

    @Override
    protected boolean isValidState() {
        // A chain made by create always passes, because it begins with find().
        return !hasNoCalls() && FIND_NAME.equals(firstCall().getName());
    }
}
