package t3.eldanex.shell;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.utils.export.ExportRequest;
import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.StandInShell;
import testsupport.TempHome;

/**
 * IntelliShell on the stand-in mongo shell (stubs/mongo-shell): runs (F6, F5) of text typed just before, and the
 * Visual Query Builder's writes into the editor, the close of a modified script, and the export of an array result.
 */
class IntelliShellRunAtCaretTest {

    @Test
    void runsTheStatementTypedOnAnotherLineAtOnce() throws Exception {
        // a second line and F6 on it, the statement at the caret, before the background parse has seen it
        runsAfterEdit(editor -> {
            StyledText text = editor.getEditor().getViewer().getTextWidget();
            text.append("\ndb.orders.insertOne({item: \"cup\"})");
            text.setCaretOffset(text.getCharCount());
            editor.executeStatement();
        }, "cup");
    }

    @Test
    void runsTheScriptAsEditedAtOnce() throws Exception {
        // F5 right after an edit that the background parse has not seen
        runsAfterEdit(editor -> {
            editor.getEditor().getViewer().getTextWidget().append("\ndb.orders.insertOne({item: \"mug\"})");
            editor.executeScript();
        }, "mug");
    }

    @Test
    void writesTheBuilderEditIntoItsStatementWhenAClickInTheEditorHidesIt() throws Exception {
        onShop((main, shell) -> {
            ScriptEditor editor = shell.getEditors().get(0);
            StyledText text = openBuilderOnAFind(main, editor);
            Text value = MainWindow.find(editor, Text.class, t -> "3.0".equals(t.getText()));
            value.setText("4");
            // a click on the empty line below: the editor's focus hides the builder, then the caret moves
            editor.toggleQueryBuilder();
            text.setCaretOffset(text.getCharCount());
            while (main.display.readAndDispatch()) {
            }
            assertEquals("db.orders.find({\"qty\": 4.0})\n", text.getText());
        });
    }

    @Test
    void showsTheValueFieldOfAConditionWhoseOperatorChangedAndWritesItsValue() throws Exception {
        onShop((main, shell) -> {
            ScriptEditor editor = shell.getEditors().get(0);
            StyledText text = openBuilderOnAFind(main, editor);
            // the condition's operator is changed to "greater than", which gives it a new value editor
            Combo operator = MainWindow.find(editor, Combo.class, c -> c.indexOf("greater than") >= 0);
            operator.select(operator.indexOf("greater than"));
            operator.notifyListeners(SWT.Selection, new Event());
            Text value = MainWindow.find(editor, Text.class, t -> "3.0".equals(t.getText()));
            assertTrue(value.getSize().x > 0);
            value.setText("4");
            editor.toggleQueryBuilder();
            assertEquals("db.orders.find({\"qty\": {\"$gt\": 4.0}})\n", text.getText());
        });
    }

    @Test
    void closingTheTabRightAfterTheBuilderFillsEndsCleanly() throws Exception {
        onShop((main, shell) -> {
            ScriptEditor editor = shell.getEditors().get(0);
            editor.getEditor().setText("db.orders.find({qty: 3})");
            editor.toggleQueryBuilder();
            // the tab's close disposes its content before the builder's deferred focus has run
            shell.dispose();
            assertDoesNotThrow(() -> {
                while (main.display.readAndDispatch()) {
                }
            });
        });
    }

    @Test
    void opensTheBuilderOnAnAggregateAsOnAStatementItCannotRead() throws Exception {
        onShop((main, shell) -> {
            ScriptEditor editor = shell.getEditors().get(0);
            String aggregate = "db.orders.aggregate([{$match: {qty: {$gt: 1}}}, {$sort: {qty: -1}}])";
            editor.getEditor().setText(aggregate);
            // the builder reads find chains only: it opens empty with the database's collections, as on a count()
            editor.toggleQueryBuilder();
            assertTrue(main.await(() -> MainWindow.find(editor, Combo.class, c -> c.indexOf("orders") >= 0) != null));
            assertEquals(aggregate, editor.getEditor().getText());
            assertTrue(shell.getController().isReady());
        });
    }

    @Test
    void viewCloseTabAsksForAModifiedScriptAndCancelKeepsTheTab() throws Exception {
        onShop((main, shell) -> {
            shell.getEditors().get(0).getEditor().setText("db.orders.count()");
            // the dialog is dismissed, as its Cancel does
            assertEquals("Save Changes?", main.readWindowOpenedBy(() -> main.choose("View", "Close Tab"), Shell::getText));
            assertFalse(shell.isDisposed());
        });
    }

    @Test
    void anExportRequestOnTheArrayResultOpensTheExportWizard() throws Exception {
        onShop((main, shell) -> {
            ScriptEditor editor = shell.getEditors().get(0);
            editor.getEditor().setText("db.orders.find().toArray()");
            editor.executeScript();
            assertTrue(main.await(() -> shell.getResultsView() instanceof PrimaryOutputView));
            assertEquals("Export", main.readWindowOpenedBy(() -> shell.exportTo(ExportRequest.CURRENT_QUERY_RESULT), Shell::getText));
        });
    }

    /** Opens the builder on "db.orders.find({qty: 3})" and waits for its collection list, which comes late. */
    private static StyledText openBuilderOnAFind(MainWindow main, ScriptEditor editor) {
        StyledText text = editor.getEditor().getViewer().getTextWidget();
        text.setText("db.orders.find({qty: 3})\n");
        text.setCaretOffset(0);
        editor.toggleQueryBuilder();
        assertTrue(main.await(() -> MainWindow.find(editor, Combo.class, c -> c.indexOf("orders") >= 0) != null));
        return text;
    }

    /** Opens IntelliShell on shop with "db.orders.find()" parsed, makes the edit and run, and waits for the item inserted. */
    private static void runsAfterEdit(Consumer<ScriptEditor> editAndRun, String item) throws Exception {
        onShop((main, shell) -> {
            ScriptEditor editor = shell.getEditors().get(0);
            editor.getEditor().setText("db.orders.find()");
            assertTrue(main.await(() -> editor.getStatementBlock() != null && "db.orders.find()".equals(editor.getStatementBlock().getAux())));
            editAndRun.accept(editor);
            assertTrue(main.await(() -> !shell.getController().isBusy()
                    && main.connection.getDatabase("shop").getCollection("orders").countDocuments(new Document("item", item)) == 1));
        });
    }

    /** Opens IntelliShell on the database shop (its orders hold one item) and hands it on, ready. */
    private static void onShop(BiConsumer<MainWindow, IntelliShellComposite> use) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        StandInShell.assumeRunnable();
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            StandInShell.setFor(mongo.info);
            mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            try (MainWindow main = new MainWindow(mongo)) {
                main.selectDatabase("shop");
                AtomicReference<Object> opened = new AtomicReference<>();
                main.window.getTreeView().openIntelliShellForSelection(opened::set, opened::set);
                assertTrue(main.await(() -> opened.get() != null));
                IntelliShellComposite shell = (IntelliShellComposite) ((DockItem) opened.get()).getPanel();
                assertTrue(main.await(shell.getController()::isReady));
                use.accept(main, shell);
                ((DockItem) opened.get()).dispose();
            }
        }
    }
}
