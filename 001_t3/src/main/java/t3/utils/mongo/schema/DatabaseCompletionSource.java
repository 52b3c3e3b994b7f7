/*
 * Supplies field-name completion data for one database by sampling documents. The database listing
 * holds only the alias "db", and both collection listings are empty. Sample lookups resolve a
 * "db.collection" expression and read the newest documents of that collection once. They keep the
 * indexed field paths of those documents in a cache, and later calls for the same collection get a
 * fresh HashMap copy of the cached map.
 */
package t3.utils.mongo.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import t3.utils.EnvironmentElement;
import t3.utils.codec.query.CollectionView;
import app.utils.connman.MongoConnection;

public class DatabaseCompletionSource extends ShellMetadataSource {
    /**
     * Number of documents sampled per collection; also the initial capacity of the list that holds
     * them.
     */
    private final int batchSize = 10;
    private final MongoConnection connection;
    private final String databaseName;
    /**
     * Keyed by collection name only; on this ConcurrentHashMap, computeIfAbsent runs the sampling
     * for a key only while no entry exists for it.
     */
    private final Map fieldCache;

    public DatabaseCompletionSource(MongoConnection connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.fieldCache = new ConcurrentHashMap();
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public List listDatabases() {
        // The only database offered is the alias "db", which getSampleDocumentsOfExpression maps
        // back to databaseName.
        return Collections.singletonList(new EnvironmentElement("db","database-name"));
    }

    @Override
    public List listCollections(String databaseName) {
        return Collections.emptyList();
    }

    @Override
    public List listCollectionsInDatabase(String databaseName) {
        return Collections.emptyList();
    }

    @Override
    public Map getSampleDocumentsOfExpression(String expression) {
        // Blank input (null, empty or whitespace only) yields null rather than an empty map.
        if (StringUtils.isBlank(expression)) {
            return null;
        } else {
            // The expression must contain at least one dot: "db.orders.find" gives database "db"
            // and collection "orders", and any further segments are ignored.
            String database = expression.split("\\.")[0];
            String collection = expression.split("\\.")[1];
            if ("db".equals(database)) {
                database = this.databaseName;
            }
            return this.getSampleDocuments(database, collection);
        }
    }

    @Override
    public Map getSampleDocuments(String database, String collection) {
        // Sampling runs only on a cache miss; sorting by _id descending with a limit of batchSize
        // reads the documents with the highest _id values first.
        this.fieldCache.computeIfAbsent(collection, (Function<String,Map>) (coll)-> {
            Document sort = new Document("_id", Integer.valueOf(-1));
            CollectionView dbCursor = CollectionView.of(connection, database, collection).limit(this.batchSize);
            dbCursor.setSort(sort);
            List docs = new ArrayList(this.batchSize);

            while(dbCursor.hasNext()) {
                docs.add(dbCursor.nextDocument());
            }

            return indexFieldPaths(docs);
        });
        // Returns a copy, so callers can change the result without altering the cached entry.
        return new HashMap((Map)this.fieldCache.get(collection));
    }

    @Override
    public Map getSampleDocumentsByDbExpr(String database, String collection) {
        return getSampleDocuments(database, collection);
    }
}
