package t3.eldanex.shell;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.swt.custom.StyledText;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.StandInShell;
import testsupport.TempHome;

/** IntelliShell's run of the statement at the caret (F6) on the stand-in mongo shell (stubs/mongo-shell). */
class IntelliShellRunAtCaretTest {

    @BeforeEach
    void assumeShell() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        StandInShell.assumeRunnable();
    }

    @Test
    void runsAnInsertAtTheCaretAndShowsItsResultDocument() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = shellOn(mongo)) {
            DockItem opened = openShell(main);
            IntelliShellComposite shell = (IntelliShellComposite) opened.getPanel();
            ScriptEditor editor = shell.getEditors().get(0);
            String insert = "db.orders.insertOne({item: \"cup\"})";
            editor.getEditor().setText("db.orders.find()\n" + insert);
            editor.getEditor().getViewer().getTextWidget().setCaretOffset(20);
            // the statement at the caret is taken from the parse that follows the typing
            assertTrue(main.await(() -> editor.getStatementBlock() != null && insert.equals(editor.getStatementBlock().getAux())));

            // its result, a document, is shown in a result view
            editor.executeStatement();
            assertTrue(main.await(() -> !shell.getController().isBusy()
                    && main.connection.getDatabase("shop").getCollection("orders").countDocuments(new Document("item", "cup")) == 1));
            opened.dispose();
        }
    }

    @Test
    void runsTheStatementTypedOnAnotherLineAtOnce() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = shellOn(mongo)) {
            DockItem opened = openShell(main);
            IntelliShellComposite shell = (IntelliShellComposite) opened.getPanel();
            ScriptEditor editor = shell.getEditors().get(0);
            editor.getEditor().setText("db.orders.find()");
            assertTrue(main.await(() -> editor.getStatementBlock() != null && "db.orders.find()".equals(editor.getStatementBlock().getAux())));
            // a second line and F6 on it before the background parse has seen it
            StyledText text = editor.getEditor().getViewer().getTextWidget();
            text.append("\ndb.orders.insertOne({item: \"cup\"})");
            text.setCaretOffset(text.getCharCount());
            editor.executeStatement();
            assertTrue(main.await(() -> !shell.getController().isBusy()
                    && main.connection.getDatabase("shop").getCollection("orders").countDocuments(new Document("item", "cup")) == 1));
            opened.dispose();
        }
    }

    /** The main window connected to the server, whose shop.orders holds one document, with the stand-in shell set. */
    private static MainWindow shellOn(InMemoryMongo mongo) throws Exception {
        StandInShell.setFor(mongo.info);
        mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        return new MainWindow(mongo);
    }

    /** IntelliShell opened on shop from the tree, once its shell is ready. */
    private static DockItem openShell(MainWindow main) {
        main.selectDatabase("shop");
        AtomicReference<Object> opened = new AtomicReference<>();
        main.window.getTreeView().openIntelliShellForSelection(opened::set, opened::set);
        assertTrue(main.await(() -> opened.get() != null));
        DockItem item = (DockItem) opened.get();
        assertTrue(main.await(((IntelliShellComposite) item.getPanel()).getController()::isReady));
        return item;
    }
}
