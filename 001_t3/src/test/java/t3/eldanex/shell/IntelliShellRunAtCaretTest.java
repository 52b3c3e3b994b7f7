package t3.eldanex.shell;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.executable.ExecutableFactory;
import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** IntelliShell's run of the statement at the caret (F6) on the stand-in mongo shell (stubs/mongo-shell). */
class IntelliShellRunAtCaretTest {

    private static final Path LAUNCHER = Path.of("../stubs/mongo-shell/mongo").toAbsolutePath().normalize();

    @Test
    void runsAnInsertAtTheCaretAndShowsItsResultDocument() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        assumeTrue(Files.isDirectory(LAUNCHER.resolveSibling("node_modules/mongosh")), "needs `npm install` in stubs/mongo-shell");
        assumeTrue(new ProcessBuilder("node", "--version").start().waitFor() == 0, "needs node");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            mongo.info.setUseDefaultToolPaths(false);
            mongo.info.setMongoShell(ExecutableFactory.userSpecified("mongo", LAUNCHER.toString()));
            mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            try (MainWindow main = new MainWindow(mongo)) {
                main.selectDatabase("shop");
                AtomicReference<Object> opened = new AtomicReference<>();
                main.window.getTreeView().openIntelliShellForSelection(opened::set, opened::set);
                assertTrue(main.await(() -> opened.get() != null));
                IntelliShellComposite shell = (IntelliShellComposite) ((DockItem) opened.get()).getPanel();
                assertTrue(main.await(shell.getController()::isReady));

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
                ((DockItem) opened.get()).dispose();
            }
        }
    }
}
