package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.analysis.ui.AnalysisTab;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import t3.analysis.AnalysisRoot;
import t3.analysis.impl.AnalysisControllerImpl;
import t3.eldanex.actions.AppWindow;
import t3.utils.al.tabs.DockManager;
import t3.utils.appprops.AppProperties;
import t3.utils.state.StateManager;
import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/**
 * The settings and the session saved with an open connection and a Schema tab come back at the
 * next start.
 */
class SessionRestartTest {

    @TempDir
    Path dir;

    @Test
    void settingsAndOpenConnectionComeBackAtTheNextStart() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Both starts use this one state file, the first writing it and the second reading it.
        Path stateFile = dir.resolve("state");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            Display display = Display.getDefault();
            ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(mongo.info));

            // first run: connect, open a Schema tab, then exit as File > Exit does: the window
            // closes and the shutdown hook writes the session
            StateManager.initializeAt(stateFile);
            // The state manager points at the file before the window is built, so the window
            // registers its state with it.
            Shell shell = MainWindow.becomesMainShell(new Shell(display));
            AppWindow first = AppWindow.create(shell);
            AppController controller = open(first);
            MongoConnection connection = controller.getOrConnect(mongo.info.getId(), false, false);
            assertNotNull(connection);
            // The window's queued work runs before the Schema tab opens.
            while (display.readAndDispatch()) {
                // the window's pending work
            }
            first.openSchemaExplorer("Schema: customers", AnalysisRoot.create(connection, true, "shop", "customers"));
            shell.close();
            // The session is stopped while the connection is still open, in the order File > Exit
            // follows.
            StateManager.getInstance().stop();
            connection.close();
            // and the settings, with the window's sizes as the program keeps them
            AppProperties.getInstance().setInitNumDocsInDocsView(3);
            // The key is used exactly as the program stores it, trailing dot included; the values
            // are the two sash weights.
            AppProperties.getInstance().getSecondarySettings().putIntArray("AppWindow.lhs_rhs_sash.", new int[] { 25, 75 });
            AppProperties.getInstance().save();

            // next start: the settings are read back, the window is built from the saved session
            // and connects again, the Schema tab with it
            AppProperties.reloadInstance();
            // After reloadInstance, the value can only have come from the saved file.
            assertEquals(3, AppProperties.getInstance().getInitNumDocsInDocsView());
            StateManager.initializeAt(stateFile);
            StateManager.getInstance().start();
            Shell again = MainWindow.becomesMainShell(new Shell(display));
            AppWindow window = AppWindow.create(again);
            open(window);
            // Reconnecting and restoring the tab happen asynchronously, so the test waits for each
            // one.
            assertTrue(MainWindow.await(display, () -> window.getTreeView().findConnection(mongo.info.getId()) != null));
            assertTrue(MainWindow.await(display, () -> schemaTab(again) != null && schemaTab(again).getConnection() != null));
            // with the sampling it was saved with, which is offered only once the connection is back
            assertEquals("Random", ((Map<?, ?>) schemaTab(again).getState().get("analysisOptionsPage")).get("analysisLimit"));
            // the connection made here goes before its server, and the window's pending work with it
            window.getTreeView().findConnection(mongo.info.getId()).close();
            while (display.readAndDispatch()) {
                // the window's pending work
            }
            again.dispose();
        } finally {
            // Resetting the state manager and the settings keeps this home's files away from later
            // tests.
            StateManager.initializeAt(null);
            AppProperties.reloadInstance();
        }
    }

    @Test
    void hiddenToolbarStaysHiddenAtTheNextStart() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Path stateFile = dir.resolve("state");
        try (TempHome home = new TempHome()) {
            // the settings of this home, not a toolbar flag an earlier window left
            AppProperties.reloadInstance();
            Display display = Display.getDefault();
            StateManager.initializeAt(stateFile);
            Shell shell = MainWindow.becomesMainShell(new Shell(display));
            AppWindow first = AppWindow.create(shell);
            shell.open();
            first.toggleToolBar(); // View > Hide Global Toolbar
            while (display.readAndDispatch()) {
                // the window's pending work
            }
            // The state is captured while the window still exists, so the hidden toolbar is in the
            // file before stop.
            StateManager.getInstance().capture();
            StateManager.getInstance().stop();
            shell.dispose();

            StateManager.initializeAt(stateFile);
            StateManager.getInstance().start();
            Shell again = MainWindow.becomesMainShell(new Shell(display));
            AppWindow window = AppWindow.create(again);
            again.open();
            while (display.readAndDispatch()) {
                // the window's pending work, the rest of the layout with it
            }
            // The toolbar is checked only after the layout work has run.
            assertFalse(window.isToolBarVisible());
            again.dispose();
        } finally {
            StateManager.initializeAt(null);
            AppProperties.reloadInstance();
        }
    }

    /** The controller of the window, and its analysis host, as AppRunner sets them up. */
    private static AppController open(AppWindow window) {
        // Without the analysis host the saved Schema tab could not be restored.
        AppController controller = new AppController(window);
        window.bindReportHost(new AnalysisControllerImpl(controller.getConnectionManager()));
        return controller;
    }

    /**
     * Returns the first AnalysisTab in the shell's dock area, or null if there is none.
     */
    private static AnalysisTab schemaTab(Shell shell) {
        for (DockItem item : DockManager.getAreaFor(shell).getAllTabs()) {
            if (item.getContent() instanceof AnalysisTab) {
                return (AnalysisTab) item.getContent();
            }
        }
        return null;
    }
}
