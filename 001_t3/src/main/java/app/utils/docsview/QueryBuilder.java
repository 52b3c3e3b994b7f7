package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import t3.utils.codec.query.CollectionView;
import t3.utils.json.DocumentParseException;

/**
 * Builds the find query of a collection step by step: filter, projection, sort, skip and limit.
 * {@link #build()} gives the query as a cursor ready to run on the connection.
 */
public final class QueryBuilder {

    private final MongoConnection connection;
    private final String database;
    private final String collection;
    private Document query;
    private Document projection;
    private Document sort;
    private int skip;
    private int limit;

    /**
     * Private so that create is the only way in; every setting starts unset until its setter runs.
     */
    private QueryBuilder(MongoConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public static QueryBuilder create(MongoConnection connection, String database, String collection) {
        return new QueryBuilder(connection, database, collection);
    }

    /**
     * Replaces only the filter; a projection set earlier stays as it was.
     */
    public QueryBuilder setQuery(Document query) {
        this.query = query;
        return this;
    }

    /** Filter and projection from their shell text; blank text is an empty document. */
    public QueryBuilder setQueryAndProjection(String query, String projection) throws DocumentParseException {
        // This view has no connection; it only parses the shell text into documents.
        CollectionView parsed = CollectionView.of(database, collection);
        parsed.setQuery(query, projection);
        this.query = parsed.getQuery();
        this.projection = parsed.getProjection();
        return this;
    }

    /** The sort document as shell text; blank text is no sort. */
    public QueryBuilder setSort(String sort) throws DocumentParseException {
        // As above, a view without a connection, used only to parse the sort text.
        CollectionView parsed = CollectionView.of(database, collection);
        parsed.setSort(sort);
        this.sort = parsed.getSort();
        return this;
    }

    public QueryBuilder setSort(Document sort) {
        this.sort = sort;
        return this;
    }

    public QueryBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public QueryBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The query as a cursor on the connection. */
    public CollectionView build() {
        // Every setting is applied on each call, so each build gives a fresh view; unset documents
        // are passed as null, and skip and limit as 0.
        CollectionView view = CollectionView.of(connection, database, collection);
        view.setQuery(query, projection);
        view.setSort(sort);
        view.setSkip(skip);
        view.setLimit(limit);
        return view;
    }
}
