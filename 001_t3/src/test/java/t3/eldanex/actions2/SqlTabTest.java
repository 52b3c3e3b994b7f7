/*
 * Drives the real main window against an in-memory MongoDB. It opens a SQL tab on the shop
 * database, runs a query, focuses the result tree, then picks View > Close Tab. Because the script
 * is unsaved a question window appears, which is read and dismissed. The results tab must survive,
 * and a second run must show the newly inserted document. The test is skipped without an X
 * display; MainWindow.trial is set true for the run and set false again in the finally block.
 */
package t3.eldanex.actions2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.bson.Document;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The SQL tab opened from the connections tree on the database shop, in the main window. */
class SqlTabTest {

    @Test
    void closeTabAsksForAModifiedScriptWhoseResultHasTheFocusAndCancelKeepsTheResult() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            MongoCollection<Document> orders = mongo.connect().getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("item", "pen"));
            try (MainWindow main = new MainWindow(mongo)) {
                MainWindow.trial(true);
                // shown, as the program shows it, so that a click gives the result the focus
                main.shell.open();
                main.selectDatabase("shop");
                main.window.getTreeView().openSqlTab();
                SqlTabPanel sql = (SqlTabPanel) main.window.getWindowManager().getSelectedContent();
                sql.sqlText.setText("select * from orders;");
                sql.runQuery();
                // await polls until a tree with exactly one item, the single inserted order,
                // exists; the same lookup then fetches it.
                assertTrue(main.await(() -> MainWindow.find(sql, Tree.class, t -> t.getItemCount() == 1) != null));
                Tree result = MainWindow.find(sql, Tree.class, t -> t.getItemCount() == 1);
                result.setSelection(result.getItem(0));
                result.setFocus();
                // Confirms the focus is on the result tree, which is the state the close command
                // is tested in.
                assertSame(result, main.display.getFocusControl());

                // View > Close Tab (Ctrl+W) asks as the tab's close button does; the question is dismissed, as its Cancel does
                String question = main.readWindowOpenedBy(() -> main.choose("View", "Close Tab"),
                        s -> MainWindow.find(s, Label.class, l -> l.getText().startsWith("Script")).getText());
                assertTrue(question.startsWith("Script 'SQL: shop' contains unsaved changes."), question);
                assertFalse(sql.resultsTab.isDisposed());
                orders.insertOne(new Document("item", "ink"));
                sql.runQuery();
                // Two items now, pen and ink, so the tab still runs queries after the cancelled
                // close.
                assertTrue(main.await(() -> MainWindow.find(sql, Tree.class, t -> t.getItemCount() == 2) != null));
            } finally {
                MainWindow.trial(false);
            }
        }
    }
}
