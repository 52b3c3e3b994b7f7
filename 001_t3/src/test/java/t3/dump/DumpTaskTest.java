/*
 * Feeds DumpTask.processLine raw mongodump output lines and checks how it routes them. Progress
 * and "done dumping" lines go by namespace to the collection's BackgroundOp, which is registered
 * in the ops map under DumpTask.keyFor(database, collection). Lines starting with "Failed:" go to
 * the error handler. The map and the handlers must be set before any line is processed.
 */
package t3.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.utils.docsview.MessageLevel;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;

class DumpTaskTest {

    @Test
    void movesMongodumpLinesOntoCollectionOperations() {
        OpController controller = new OpController(op -> { });
        BackgroundOp root = controller.newBuilder().title("dump").build();
        BackgroundOp orders = controller.newBuilder().title("orders").parent(root).build();
        Map<Object, BackgroundOp> ops = new HashMap<>();
        ops.put(DumpTask.keyFor("shop", "orders"), orders);
        List<Object> percents = new ArrayList<>();
        orders.setProgressHandler(percents::add);
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] failed = {false};

        DumpTask task = new DumpTask(new DumpContext("mongodump", List.of()), ops, root);
        task.setErrorHandler(() -> failed[0] = true);
        // A progress line: timestamp, tab, bar, namespace and counts; 25/100 should reach the
        // orders op as 25.
        task.processLine("2024-01-02T10:00:01.000+0100\t[#####...................]  shop.orders  25/100  (25.0%)");
        task.processLine("2024-01-02T10:00:02.000+0100\tdone dumping shop.orders (100 documents)");
        task.processLine("2024-01-02T10:00:03.000+0100\tFailed: error writing data");

        // The progress handler got 25 from the progress line and 100 from the "done dumping" line,
        // both as Long values.
        assertEquals(List.of(25L, 100L), percents);
        assertTrue(orders.joinMessages(MessageLevel.NORMAL).contains("done dumping shop.orders (100 documents)"));
        assertTrue(failed[0]);
    }

    @Test
    void failureMentioningTheOplogRunsTheErrorHandler() {
        OpController controller = new OpController(op -> { });
        BackgroundOp root = controller.newBuilder().title("dump").build();
        boolean[] failed = {false};

        // The ops map is empty, so this checks that a failure is reported even when no collection
        // operation matches the line.
        DumpTask task = new DumpTask(new DumpContext("mongodump", List.of()), new HashMap<>(), root);
        task.setErrorHandler(() -> failed[0] = true);
        task.processLine("2024-01-02T10:00:03.000+0100\tFailed: error getting oplog start: not a replica set");

        assertTrue(failed[0]);
    }
}
