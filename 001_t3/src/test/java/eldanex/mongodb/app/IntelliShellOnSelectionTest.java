/*
 * Starts a main window on a saved in-memory connection and connects it. The test then selects the
 * connection in the tree and opens IntelliShell on that selection. It expects a dock item whose
 * panel is an IntelliShell composite to be handed to a callback. It then closes the tab and the
 * connection and drains the event queue before it disposes the shell.
 */
package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionManager;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.shell.IntelliShellComposite;
import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.StandInShell;
import testsupport.TempHome;

/**
 * IntelliShell opened on the tree's selection hands its tab on, as File > Open Script does without
 * a script tab selected, to open the script there.
 */
class IntelliShellOnSelectionTest {

    @Test
    void theShellOpenedOnTheSelectionIsHandedOn() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Skips the test unless StandInShell reports that it can run here.
        StandInShell.assumeRunnable();
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            StandInShell.setFor(mongo.info);
            Display display = Display.getDefault();
            // Saved so that the controller can find the connection by its id.
            ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(mongo.info));
            Shell shell = MainWindow.becomesMainShell(new Shell(display));
            AppWindow window = AppWindow.create(shell);
            // The controller must return a connection for the saved id.
            assertNotNull(new AppController(window).getOrConnect(mongo.info.getId(), false, false));
            Tree tree = window.getTreeView().getTree();
            // Waits until the connection appears in the tree before selecting it.
            assertTrue(MainWindow.await(display, () -> tree.getItemCount() > 0));
            tree.setSelection(tree.getItem(0));

            AtomicReference<Object> opened = new AtomicReference<>();
            // Both callbacks store whatever they receive, so the test sees the tab whichever
            // callback is used.
            window.getTreeView().openIntelliShellForSelection(opened::set, opened::set);
            assertTrue(MainWindow.await(display, () -> opened.get() != null));
            // The object handed on is a dock item that holds the shell panel.
            assertInstanceOf(IntelliShellComposite.class, ((DockItem) opened.get()).getPanel());

            ((DockItem) opened.get()).dispose();
            // With the shell tab gone, the connection is closed and the events are drained, so
            // pending work finishes before the shell is disposed.
            window.getTreeView().findConnection(mongo.info.getId()).close();
            while (display.readAndDispatch()) {
                // the window's pending work
            }
            shell.dispose();
        }
    }
}
