/*
 * Exercises the Quickstart page, a Browser inside QuickstartView, through real link clicks run as
 * JavaScript. Each test saves connections to the in-memory server in the connection store, finds
 * the page's Browser and waits for the expected text. It then clicks a link and lets watchWindows
 * answer the dialogs the click opens until stopPressing is run. Success means the controller can
 * find the connection by id, and each test closes that connection at the end. Both tests are
 * skipped without an X display or without a Browser inside a QuickstartView.
 */
package t3.eldanex.quickstart;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionDialogBase;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The Quickstart tab of the main window: its page, as the program loads and brings it up to date. */
class QuickstartViewTest {

    @BeforeEach
    void needsDisplay() {
        // This runs before each test, so every test is skipped rather than failed when no X
        // display is set.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
    }

    /** A recent connection that is not open shows on the page; its link connects it, and the page then dates it today. */
    @Test
    void thePageListsARecentConnectionAndItsLinkConnectsIt() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            MongoConnectionInfo recent = MongoConnectionInfo.createDefault();
            recent.setName("Recent shop");
            // The recent entry reuses the in-memory server's address under another name, and both
            // entries are saved so the store knows them.
            recent.setStandaloneServer(mongo.info.getStandaloneServer());
            ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(mongo.info, recent));
            // Only the second connection is marked as recent.
            ConnectionManager.getInstance().getConnectionStore().saveRecentConnections(List.of(recent));
            main.window.closeAllTabs();

            // The page is the Browser whose parent is a QuickstartView; when none is found the
            // assumption below turns the test into a skip.
            Browser page = MainWindow.find(main.shell, Browser.class, b -> b.getParent() instanceof QuickstartView);
            assumeTrue(page != null, "needs WebKit GTK");
            // await polls until the page text shows the recent name; the page text is also the
            // failure message.
            assertTrue(main.await(() -> MainWindow.text(page).contains("Recent shop")), MainWindow.text(page));

            // the progress dialog of a connection from the page waits for its OK
            Runnable stopPressing = main.watchWindows(dialog -> MainWindow.press(dialog, "OK"));
            // The id is read before the click so the wait below can look the connection up by it.
            UUID id = recent.getId();
            // Clicks the first link inside the recent-connections element.
            page.execute("document.querySelector('#recent-connections a').click();");
            assertTrue(main.await(() -> main.window.getController().findConnectionById(id) != null));
            // The watcher is stopped once the connection exists, so later windows are no longer
            // answered.
            stopPressing.run();
            MongoConnection connected = main.window.getController().findConnectionById(id);
            // LocalDate.toString gives the ISO year-month-day form, and the page is expected to
            // show today's date in UTC in that form.
            String today = LocalDate.now(ZoneOffset.UTC).toString();
            assertTrue(main.await(() -> MainWindow.text(page).contains(today)), MainWindow.text(page));
            // The connection opened by the click is closed here by the test.
            connected.close();
        }
    }

    /** The page's New Connection link opens the Connection Manager; a connection connected there shows in the tree at once. */
    @Test
    void aConnectionConnectedFromTheNewConnectionLinkShowsInTheTree() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            MongoConnectionInfo picked = MongoConnectionInfo.createDefault();
            picked.setName("Picked shop");
            picked.setStandaloneServer(mongo.info.getStandaloneServer());
            ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(mongo.info, picked));
            Browser page = MainWindow.find(main.shell, Browser.class, b -> b.getParent() instanceof QuickstartView);
            assumeTrue(page != null, "needs WebKit GTK");
            assertTrue(main.await(() -> MainWindow.text(page).contains("New Connection")), MainWindow.text(page));

            // in the Connection Manager the connection is selected and connected; its progress dialog waits for OK
            AtomicBoolean connecting = new AtomicBoolean();
            Runnable stopPressing = main.watchWindows(dialog -> {
                // Only a window whose data is a ConnectionDialogBase is taken for the manager; the
                // picked connection is selected there and Selection is fired on its Connect
                // button.
                if (dialog.getData() instanceof ConnectionDialogBase manager && !connecting.getAndSet(true)) {
                    manager.selectConnections(List.of(picked));
                    MainWindow.find(dialog, Button.class, b -> b.getText().equals("Connect")).notifyListeners(SWT.Selection, new Event());
                }
                // Every watched window, the manager included, then gets OK pressed, which answers
                // the progress dialog.
                MainWindow.press(dialog, "OK");
            });
            // The New Connection link is found by its href and clicked.
            page.execute("document.querySelector('a[href=\"three://connect/new\"]').click();");
            UUID id = picked.getId();
            // The wait ends only when both the controller and the tree know the connection, so it
            // checks that the tree shows it at once.
            assertTrue(main.await(() -> main.window.getController().findConnectionById(id) != null
                    && main.window.getTreeView().findDatabase(main.window.getController().findConnectionById(id)) != null));
            stopPressing.run();
            main.window.getController().findConnectionById(id).close();
        }
    }
}
