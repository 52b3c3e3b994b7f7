package t3.eldanex.quickstart;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The Quickstart tab of the main window: its page, as the program loads and brings it up to date. */
class QuickstartViewTest {

    @BeforeEach
    void needsDisplay() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
    }

    private static String text(Browser page) {
        try {
            return String.valueOf(page.evaluate("return document.body ? document.body.innerText : '';"));
        } catch (SWTException notLoaded) {
            return "";
        }
    }

    /** A recent connection that is not open shows on the page; its link connects it, and the page then dates it today. */
    @Test
    void thePageListsARecentConnectionAndItsLinkConnectsIt() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            MongoConnectionInfo recent = MongoConnectionInfo.createDefault();
            recent.setName("Recent shop");
            recent.setStandaloneServer(mongo.info.getStandaloneServer());
            ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(mongo.info, recent));
            ConnectionManager.getInstance().getConnectionStore().saveRecentConnections(List.of(recent));
            main.window.closeAllTabs();

            Browser page = MainWindow.find(main.shell, Browser.class, b -> b.getParent() instanceof QuickstartView);
            assumeTrue(page != null, "needs WebKit GTK");
            assertTrue(main.await(() -> text(page).contains("Recent shop")), text(page));

            // the progress dialog of a connection from the page waits for its OK
            Runnable stopPressing = main.watchWindows(dialog -> {
                Button ok = MainWindow.find(dialog, Button.class, b -> b.getText().equals("OK") && b.isEnabled());
                if (ok != null) ok.notifyListeners(SWT.Selection, new Event());
            });
            UUID id = recent.getId();
            page.execute("document.querySelector('#recent-connections a').click();");
            assertTrue(main.await(() -> main.window.getMainPanel().findConnectionById(id) != null));
            stopPressing.run();
            Connection2 connected = main.window.getMainPanel().findConnectionById(id);
            String today = LocalDate.now(ZoneOffset.UTC).toString();
            assertTrue(main.await(() -> text(page).contains(today)), text(page));
            connected.close();
        }
    }
}
