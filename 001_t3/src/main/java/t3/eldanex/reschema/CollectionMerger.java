/*
 * Builds a MongoDB aggregation on one source collection that joins in other collections through
 * one or more $lookup stages, and wraps it in a MigrationTask. buildPipeline is shared by queryAll
 * and queryLimited, so both always start with the same lookups and the same unlicensed cap, and
 * queryLimited only appends stages after them. The lookup list keeps insertion order and is
 * written to and read back from a map by toMap and fromMap, so a restored merger runs its lookups
 * in the same order.
 */
package t3.eldanex.reschema;

import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import app.task.SchemaObject;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;

public class CollectionMerger extends SourceData {
    /**
     * Lookup specs in the order they become pipeline stages; buildPipeline casts each entry to
     * BasicDBObject, so a list restored through fromMap must hold that type.
     */
    private List lookups = new ArrayList();
    public String sourceCollection;

    public CollectionMerger(UUID connectionId, String database, String sourceCollection, BasicDBObject lookup) {
        super(connectionId, database, StageType.MERGE);
        this.sourceCollection = sourceCollection;
        this.lookups.add(lookup);
    }

    private CollectionMerger(UUID connectionId, String database, String sourceCollection, List lookups) {
        super(connectionId, database, StageType.MERGE);
        this.sourceCollection = sourceCollection;
        this.lookups = lookups;
    }

    /**
     * The lookups come first, so any $sample, $sort or $limit a caller adds acts on joined
     * documents. When isLicensed() is false, output is capped at 1000 before those caller stages.
     */
    private AggregateQuery buildPipeline() {
        AggregateQuery query = AggregateQuery.create(database, sourceCollection);
        // The loop's update clause appends each lookup as a $lookup stage in list order, so a
        // later lookup can match on fields an earlier one added.
        for(Iterator it = lookups.iterator(); it.hasNext(); query.addStage("$lookup", (BasicDBObject)it.next()));

        if (!SchemaObject.isLicensed()) {
            query.addStage("$limit", 1000);
        }

        return query;
    }

    @Override
    public DatasetTask queryLimited(MongoConnection connection, ScanMode scanMode, int limit) {
        AggregateQuery query = buildPipeline();
        // Example with limit 50 while unlicensed: LAST gives the lookups, $limit 1000, $sort by
        // _id descending and $limit 50, so it returns the highest _id values among the first 1000
        // joined documents; RANDOM instead samples 50 of those 1000.
        switch(scanMode) {
            case RANDOM: {
                Document sampleMode = new Document();
                sampleMode.append("size", limit);
                query.addStage("$sample", sampleMode);
                break;
            }
            case LAST:
                query.addStage("$sort", new Document("_id", -1));
                // falls through to apply the limit
            case QUICK:
            case FIRST: 
                query.addStage("$limit", limit);
            // Any other scan mode adds no stage, so the query behaves like queryAll.
            default:
                break;
        }

        return new MigrationTask(connection, query, true);
    }

    @Override
    public DatasetTask queryAll(MongoConnection connection) {
        return new MigrationTask(connection, buildPipeline(), true);
    }

    @Override
    public String describe() {
        MongoConnectionInfo conn = getConnection();
        // If the connection ID no longer resolves, a fixed message is returned instead of the
        // database and lookup count.
        return conn != null ? conn.toString() + " -> " + this.database + " -> merge " + this.lookups.size() + " collections" : "Connection no longer exists";
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("sourceCollection", this.sourceCollection);
        map.put("lookups", this.lookups);
        return map;
    }

    public static CollectionMerger fromMap(Map data, UUID connectionID, String database) {
        String sourceCollection = (String)data.get("sourceCollection");
        List lookups = (List)data.get("lookups");
        return new CollectionMerger(connectionID, database, sourceCollection, lookups);
    }

    @Override
    public String describeCollections() {
        return this.lookups.size() + " collections";
    }

    @Override
    public String getCollectionName() {
        return this.sourceCollection;
    }

    public void addLookup(BasicDBObject lookup) {
        this.lookups.add(lookup);
    }
}
