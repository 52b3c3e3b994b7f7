package t3.eldanex.shell;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.swt.custom.StyledText;
import org.junit.jupiter.api.Test;

import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.StandInShell;
import testsupport.TempHome;

/** IntelliShell's run of the statement at the caret (F6) on the stand-in mongo shell (stubs/mongo-shell). */
class IntelliShellRunAtCaretTest {

    @Test
    void runsTheStatementTypedOnAnotherLineAtOnce() throws Exception {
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

                ScriptEditor editor = shell.getEditors().get(0);
                editor.getEditor().setText("db.orders.find()");
                assertTrue(main.await(() -> editor.getStatementBlock() != null && "db.orders.find()".equals(editor.getStatementBlock().getAux())));
                // a second line and F6 on it, the statement at the caret, before the background parse has seen it
                StyledText text = editor.getEditor().getViewer().getTextWidget();
                text.append("\ndb.orders.insertOne({item: \"cup\"})");
                text.setCaretOffset(text.getCharCount());
                editor.executeStatement();
                assertTrue(main.await(() -> !shell.getController().isBusy()
                        && main.connection.getDatabase("shop").getCollection("orders").countDocuments(new Document("item", "cup")) == 1));
                ((DockItem) opened.get()).dispose();
            }
        }
    }
}
