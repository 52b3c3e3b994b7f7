/*
 * Tests the map-reduce command built from a job's option map, and the round trip of a job through
 * a saved script. buildCommand turns the map into a Document: map as BsonJavaScript, query parsed
 * into a Document, and out built from outAction, out, db and the flags. buildState writes the
 * options plus extra state into a script string, and parseState reads it back into a map.
 * parseState also reads a db.<collection>.mapReduce call written by hand.
 */
package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.bson.BsonJavaScript;
import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Map-reduce jobs: the command a job runs, and the job saved as a script and loaded back. */
class MapReduceJobTest {

    /**
     * Shared by every test and compared as source text after the round trip.
     */
    private static final String MAP = "function() { emit(this.cust, this.total); }";
    private static final String REDUCE = "function(key, values) { return Array.sum(values); }";

    /** The options as the map-reduce tab collects them from its panels. */
    private static Map<String, Object> mergeJob() {
        Map<String, Object> options = new HashMap<>();
        options.put("mapReduce", "orders");
        options.put("map", MAP);
        options.put("reduce", REDUCE);
        // Shell syntax with unquoted keys, compared below as a parsed Document.
        options.put("query", "{ status: \"A\", total: { $gt: 5 } }");
        options.put("sort", "{ cust: 1 }");
        options.put("limit", 10);
        options.put("scope", "{ rate: 2 }");
        // With MERGE, the values of out, db, sharded and nonAtomic all go into the out document.
        options.put("outAction", OutputAction.MERGE);
        options.put("out", "totals");
        options.put("db", "reports");
        options.put("sharded", true);
        options.put("nonAtomic", false);
        return options;
    }

    @Test
    void buildsTheMapReduceCommandOfAJob() {
        Document command = CommandRegistryImpl.buildCommand("orders", MAP, REDUCE, mergeJob());
        assertEquals("orders", command.get("mapReduce"));
        assertEquals(new BsonJavaScript(MAP), command.get("map"));
        assertEquals(Document.parse("{ status: 'A', total: { $gt: 5 } }"), command.get("query"));
        // limit keeps its Integer type in the command.
        assertEquals(10, command.get("limit"));
        // MERGE puts the target name under "merge", beside db, sharded and nonAtomic.
        assertEquals(Document.parse("{ merge: 'totals', db: 'reports', sharded: true, nonAtomic: false }"), command.get("out"));
    }

    @Test
    void savedJobLoadsBackWithItsOptions() {
        CommandRegistryImpl registry = new CommandRegistryImpl();
        // Extra state saved beside the options and expected back with them.
        Map<String, Object> state = new HashMap<>();
        state.put("inputDB", "shop");
        String script = registry.buildState(mergeJob(), state);

        Map<String, Object> loaded = registry.parseState(script);
        assertEquals("shop", loaded.get("inputDB"));
        assertEquals("orders", loaded.get("mapReduce"));
        assertEquals(MAP, loaded.get("map"));
        assertEquals(REDUCE, loaded.get("reduce"));
        // Query, sort and scope come back as strings; parsing them compares their content
        // regardless of spacing or quote style.
        assertEquals(Document.parse("{ status: 'A', total: { $gt: 5 } }"), Document.parse((String) loaded.get("query")));
        assertEquals(Document.parse("{ cust: 1 }"), Document.parse((String) loaded.get("sort")));
        assertEquals(Document.parse("{ rate: 2 }"), Document.parse((String) loaded.get("scope")));
        // Trimming the toString lets a number or a padded string both match.
        assertEquals("10", loaded.get("limit").toString().trim());
        assertEquals(OutputAction.MERGE, loaded.get("outAction"));
        assertEquals("totals", loaded.get("out"));
        assertEquals("reports", loaded.get("db"));
        assertEquals("true", loaded.get("sharded").toString());
    }

    @Test
    void inlineOutputIgnoresTargetAndHandWrittenCallsAreRead() {
        Map<String, Object> options = mergeJob();
        options.put("outAction", OutputAction.INLINE);
        // INLINE gives {inline: 1} and drops out, db and the flags even though they are still set.
        Document out = (Document) CommandRegistryImpl.buildCommand("orders", MAP, REDUCE, options).get("out");
        assertEquals(new Document("inline", 1), out);

        options.put("outAction", OutputAction.REPLACE);
        out = (Document) CommandRegistryImpl.buildCommand("orders", MAP, REDUCE, options).get("out");
        // REPLACE keeps out and db but drops sharded and nonAtomic, although both are still in the
        // map.
        assertEquals(Document.parse("{ replace: 'totals', db: 'reports' }"), out);

        Map<String, Object> loaded = new CommandRegistryImpl().parseState(
                "db.orders.mapReduce(function() { emit(1, 1); }, function(k, v) { return 1; }, { out: { reduce: \"sums\" }, query: { a: 1 } })");
        assertEquals("orders", loaded.get("mapReduce"));
        // The out action comes from the key of the out object and the target name from its value.
        assertEquals(OutputAction.REDUCE, loaded.get("outAction"));
        assertEquals("sums", loaded.get("out"));
        assertEquals(new Document("a", 1), Document.parse((String) loaded.get("query")));
        // The call has no finalize, so the loaded map has no entry for it.
        assertNull(loaded.get("finalize"));
    }
}
