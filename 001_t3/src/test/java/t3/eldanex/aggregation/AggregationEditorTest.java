package t3.eldanex.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The Aggregation Editor opened from the connections tree, its pipeline run from the main window. */
class AggregationEditorTest {

    @Test
    void runsAgainWhileItsOutputTableHasTheFocus() throws Exception {
        // The test opens real SWT windows, so it is skipped where there is no X display.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            MongoCollection<Document> orders = mongo.connect().getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("item", "pen"));
            try (MainWindow main = new MainWindow(mongo)) {
                // shown, as the program shows it, so that a click gives the table the focus
                main.shell.open();
                main.selectCollection("shop", "orders");
                main.window.getTreeView().openAggregationEditor();
                AggregationComposite editor = (AggregationComposite) main.window.getWindowManager().getSelectedContent();
                editor.runPipeline();
                // The output view exists only once the first run has finished, so it is awaited
                // before switching it to the table.
                assertTrue(main.await(() -> editor.outputView.getOutputView() != null));
                // the output shown in the Table view, a row of it clicked
                editor.outputView.getOutputView().showTable(false);
                assertTrue(main.await(() -> MainWindow.find(editor.outputView, Table.class, t -> t.getItemCount() == 1) != null));
                Table table = MainWindow.find(editor.outputView, Table.class, t -> t.getItemCount() == 1);
                table.setSelection(0);
                table.setFocus();
                // The case under test needs the output table to hold the focus when the pipeline
                // runs again.
                assertSame(table, main.display.getFocusControl());

                // the run again shows the new result; a window it opens (a run's error) is read and closed
                List<String> opened = new ArrayList<>();
                // Every window that opens is recorded and closed, so an error dialog cannot block
                // the run. Calling stop ends the watching.
                Runnable stop = main.watchWindows(window -> { opened.add(window.getText()); window.close(); });
                orders.insertOne(new Document("item", "ink"));
                editor.runPipeline();
                // Either outcome ends the wait, so an error shows up at once instead of after a
                // timeout. The assertions below say which outcome happened.
                main.await(() -> !opened.isEmpty() || MainWindow.find(editor.outputView, Table.class, t -> t.getItemCount() == 2) != null);
                stop.run();
                // No window may have opened, meaning the second run raised no error.
                assertEquals(List.of(), opened);
                assertNotNull(MainWindow.find(editor.outputView, Table.class, t -> t.getItemCount() == 2));
            }
        }
    }
}
