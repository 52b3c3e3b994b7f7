/*
 * Checks that a Map-Reduce job serialized from one tab comes back intact in a second tab. A query
 * is set on the first tab and its script text is loaded into a freshly opened tab. The second
 * tab's query, sort and output fields are then compared with what was saved.
 * MapReduceTabTest.openWithAJob does the setup: it selects shop.orders and writes the map and
 * reduce functions.
 */
package t3.eldanex.mapreduce;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** A Map-Reduce tab's job saved as a script and loaded into another tab, as its Save and Load do. */
class MapReduceTabScriptTest {

    @Test
    void anInlineJobWithAQueryAndAnEmptySortLoadsBackAsSaved() throws Exception {
        // assumeTrue aborts the test as skipped, not failed, when no X display is set, since the
        // tabs are SWT widgets.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2));
            try (MainWindow main = new MainWindow(mongo)) {
                MapReduceTab saved = MapReduceTabTest.openWithAJob(main);
                ((QueryOptions) saved.findTab(QueryOptions.class)).setQuery("{\"qty\": {\"$gt\": 1}}");
                String script = saved.serialize();

                // The second tab is opened the same way as the first, and the selected content of
                // the window manager is then taken to be it.
                main.window.getTreeView().openMapReduce();
                MapReduceTab loaded = (MapReduceTab) main.window.getWindowManager().getSelectedContent();
                loaded.loadScript(null, script);
                QueryOptions query = (QueryOptions) loaded.findTab(QueryOptions.class);
                // Both sides are parsed as documents, so the check ignores how the loaded text is
                // laid out.
                assertEquals(Document.parse("{\"qty\": {\"$gt\": 1}}"), Document.parse(query.queryText.getText()));
                // No sort was set, so the sort text is expected to be an empty document spread
                // over two lines.
                assertEquals("{\n}\n", query.sortText.getText());
                // Run takes the loaded query and sort
                assertEquals(List.of(), query.collectOptions(new HashMap<>()));
                // No output was set on the saved tab, so the loaded output text is empty.
                assertEquals("", ((OutputOptions) loaded.findTab(OutputOptions.class)).outText.getText());
            }
        }
    }
}
