/*
 * Parses the shared saved script from AggregationScriptParserTest and runs it against an in-memory
 * server seeded with three orders. It then checks the explain command built for the same query.
 * The run must skip the disabled $sort stage and apply the script's options. The explain check
 * inspects the command document rather than running it.
 */
package t3.eldanex.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.mongodb.client.MongoCollection;

import app.utils.connman.MongoConnection;
import app.utils.queryplan.ExplainRequest;
import t3.utils.codec.query.AggregateQuery;
import testsupport.InMemoryMongo;

/** Running a loaded pipeline against a server, as the editor's run and explain do. */
class AggregationRunTest {

    /**
     * An instance field, so each test registers its own InMemoryMongo, and BeforeEach connects and
     * seeds it before every test.
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    MongoConnection conn;

    @BeforeEach
    void connect() throws Exception {
        conn = mongo.connect();
        conn.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("item", "pen").append("qty", 2).append("status", "A"),
                new Document("item", "pen").append("qty", 3).append("status", "A"),
                new Document("item", "ink").append("qty", 7).append("status", "B")));
    }

    @Test
    void savedPipelineRunsWithoutItsDisabledStage() throws Exception {
        AggregateQuery query = new AggregationScriptParser(AggregationScriptParserTest.SAVED).buildAggregation();

        MongoCollection<Document> orders = conn.getDatabase("shop").getCollection(query.getCollection());
        List<Object> out = new ArrayList<>();
        AggregateQuery.applyOptions(orders.aggregate(query.getStages()), query.getOptions()).iterator().forEachRemaining(out::add);

        // $match keeps the two status A pens, qty 2 and 3; $group sums them to total 5, giving one
        // document, while the ink with status B is dropped.
        assertEquals(List.of(new Document("_id", "pen").append("total", 5)), out);
    }

    /** The memory server has no explain command, so the command the explain tab sends is checked. */
    @Test
    void explainCommandWrapsThePipelineAndItsOptions() throws Exception {
        AggregateQuery query = new AggregationScriptParser(AggregationScriptParserTest.SAVED).buildAggregation();

        Document command = AggregateQuery.buildExplainCommand(query.getCollection(), query.getStages(), ExplainRequest.QUERY_PLANNER, query.getOptions());

        Document explain = (Document) command.get("explain");
        assertEquals("orders", explain.get("aggregate"));
        assertEquals(query.getStages(), explain.get("pipeline"));
        // allowDiskUse comes from the script's options block, so options travel inside the explain
        // document next to the pipeline.
        assertEquals(Boolean.TRUE, explain.get("allowDiskUse"));
        assertNotNull(explain.get("cursor"));
        assertEquals("queryPlanner", command.get("verbosity"));
    }
}
