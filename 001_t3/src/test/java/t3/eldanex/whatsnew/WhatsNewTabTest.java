package t3.eldanex.whatsnew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.browser.Browser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.AppLicense;
import t3.utils.appprops.AppProperties;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The What's New tab of the main window, as a new user's first start opens it. */
class WhatsNewTabTest {

    @BeforeEach
    void needsDisplay() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
    }

    /**
     * Once the page has loaded, the version is recorded as shown: the next start doesn't open What's
     * New, and Help > What's New then shows the entries without the introduction slides.
     */
    @Test
    void theLoadedPageRecordsTheVersionSoTheNextStartDoesNotOpenIt() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            AppProperties.reloadInstance();
            try (MainWindow first = new MainWindow(mongo)) {
                assumeTrue(MainWindow.find(first.shell, Browser.class, b -> true) != null, "needs WebKit GTK");
                assertNotNull(WhatsNewTab.getPageItem());
                assertTrue(first.await(() -> AppLicense.getConnectionInfo().equals(AppProperties.getInstance().getWhatsNewHighestVersionShown())));
            }
            // the next start reads the settings from the file
            AppProperties.reloadInstance();
            try (MainWindow next = new MainWindow(mongo)) {
                assertNull(WhatsNewTab.getPageItem());
                next.choose("Help", "What's New");
                Browser page = MainWindow.find(next.shell, Browser.class, b -> b.getParent() instanceof WhatsNewTab);
                assertTrue(next.await(() -> !MainWindow.evaluate(page, "return $('.entry').length;").matches("|0")));
                assertEquals("undefined", MainWindow.evaluate(page, "return typeof oobeInit;"));
            }
        }
    }
}
