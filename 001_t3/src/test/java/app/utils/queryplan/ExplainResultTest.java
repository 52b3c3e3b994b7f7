/*
 * Parses explain output whose executionStats holds a LIMIT stage over FETCH over IXSCAN into a
 * tree of query stages. The test checks the root stage, a leaf two levels down, and the text
 * rendering.
 */
package app.utils.queryplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class ExplainResultTest {

    @Test
    void executionStatsBecomeAStageTree() {
        Document plan = Document.parse("{queryPlanner: {namespace: 'shop.orders', winningPlan: {stage: 'LIMIT'}},"
                + " executionStats: {executionStages: {stage: 'LIMIT', nReturned: 2, executionTimeMillisEstimate: 5, limitAmount: 2,"
                + " inputStage: {stage: 'FETCH', nReturned: 2, executionTimeMillisEstimate: 4,"
                + " inputStage: {stage: 'IXSCAN', nReturned: 2, executionTimeMillisEstimate: 1, keysExamined: 3, indexName: 'status_1'}}}}}");

        // The second argument is passed as null.
        ExplainResult result = ExplainResult.parse(plan, null);

        assertFalse(result.hasFailed());
        QueryStage limit = result.getRootStage();
        assertEquals("LIMIT", limit.getStage());
        // The LIMIT stage's 5 ms, less the 4 ms of its input FETCH, leaves 1 ms that is its own.
        assertEquals(1, limit.getExclusiveTimeMillis());
        // Child 0 of LIMIT is FETCH, and child 0 of FETCH is IXSCAN.
        QueryStage scan = limit.getChildren().get(0).getChildren().get(0);
        assertEquals("IXSCAN", scan.getStage());
        assertEquals(3, scan.getKeysExamined());
        String text = result.toText();
        assertTrue(text.contains("IXSCAN"));
        // Stage fields such as indexName appear in the text in the form name: value.
        assertTrue(text.contains("indexName: status_1"));
    }
}
