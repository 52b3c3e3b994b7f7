/*
 * Checks that OutputLineProcessor moves mongorestore output onto the operation of the collection
 * each line names. A progress line becomes a percentage for that operation's progress handler, and
 * a finish line becomes one of its messages. Operations are looked up in a map keyed by
 * ToolOutputJob.collectionKey, and the tool options report no flags and a command of just
 * mongorestore.
 */
package t3.utils.jsonio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.utils.docsview.MessageLevel;
import t3.dump.MongodumpFlag;
import t3.tools.ToolOptions;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;

class OutputLineProcessorTest {

    @Test
    void movesMongorestoreLinesOntoCollectionOperations() {
        OpController controller = new OpController(op -> { });
        BackgroundOp root = controller.newBuilder().title("restore").build();
        BackgroundOp orders = controller.newBuilder().title("orders").parent(root).build();
        Map<String, BackgroundOp> ops = new HashMap<>();
        // The key is built with ToolOutputJob.collectionKey for shop and orders, the key under
        // which the processor finds the operation for "shop.orders".
        ops.put(ToolOutputJob.collectionKey("shop", "orders"), orders);
        List<Object> percents = new ArrayList<>();
        // Records each value passed to the progress handler, in order.
        orders.setProgressHandler(percents::add);
        ToolOptions options = new ToolOptions() {
            public boolean has(MongodumpFlag flag) {
                return false;
            }
            public List<String> buildCommand() {
                return List.of("mongorestore");
            }
        };

        OutputLineProcessor processor = new OutputLineProcessor(options, root, ops);
        // A timestamp, a tab, then a progress bar, the namespace, the bytes done and total, and
        // the percentage.
        processor.processLine("2024-01-02T10:00:01.000+0100\t[####....]  shop.orders  1.0KB/4.0KB  (25.0%)");
        processor.processLine("2024-01-02T10:00:02.000+0100\tfinished restoring shop.orders (12 documents, 0 failures)");

        // The 25.0% in the line arrives as the Long 25, not as a double.
        assertEquals(25L, percents.get(0));
        assertTrue(orders.joinMessages(MessageLevel.NORMAL).contains("finished restoring shop.orders (12 documents"));
    }
}
