package t3.eldanex.whatsnew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.browser.Browser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppLicense;
import t3.utils.al.tabs.DockManager;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;
import t3.utils.state.StateManager;
import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The What's New tab of the main window, as a new user's first start opens it. */
class WhatsNewTabTest {

    @BeforeEach
    void needsDisplay() {
        // Every test here needs a display; without one they are skipped, not failed.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
    }

    /**
     * Once the page has loaded, the version is recorded as shown: the next start doesn't open What's
     * New, and Help > What's New then shows the entries without the introduction slides.
     */
    @Test
    void theLoadedPageRecordsTheVersionSoTheNextStartDoesNotOpenIt() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            // The settings are reloaded so this start reads them afresh, not from an instance left
            // by an earlier test.
            AppProperties.reloadInstance();
            try (MainWindow first = new MainWindow(mongo)) {
                // Without a Browser widget the page cannot load, so the test is skipped.
                assumeTrue(MainWindow.find(first.shell, Browser.class, b -> true) != null, "needs WebKit GTK");
                assertNotNull(WhatsNewTab.getPageItem());
                // The app version becomes the highest shown version only after the page has
                // loaded, so this polls.
                assertTrue(first.await(() -> AppLicense.getConnectionInfo().equals(AppProperties.getInstance().getWhatsNewHighestVersionShown())));
            }
            // the next start reads the settings from the file
            AppProperties.reloadInstance();
            try (MainWindow next = new MainWindow(mongo)) {
                assertNull(WhatsNewTab.getPageItem());
                next.choose("Help", "What's New");
                Browser page = MainWindow.find(next.shell, Browser.class, b -> b.getParent() instanceof WhatsNewTab);
                // matches("|0") is true for an empty result or "0", so the wait ends only once at
                // least one entry is on the page.
                assertTrue(next.await(() -> !MainWindow.evaluate(page, "return $('.entry').length;").matches("|0")));
                // An undefined oobeInit shows the page was built without the introduction slides.
                assertEquals("undefined", MainWindow.evaluate(page, "return typeof oobeInit;"));
            }
        }
    }

    /**
     * After an update, a What's New tab restored from the last session (behind other tabs) is the
     * one the start shows: no second What's New tab is opened.
     */
    @Test
    void afterAnUpdateTheRestoredPageIsTheOnlyWhatsNewTab(@TempDir Path dir) throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            AppProperties.reloadInstance();
            // The session state lives in the temp dir so the second start reads the layout written
            // by the first.
            StateManager.initializeAt(dir.resolve("state"));
            StateManager.getInstance().start();
            try (MainWindow first = new MainWindow(mongo)) {
                assumeTrue(MainWindow.find(first.shell, Browser.class, b -> true) != null, "needs WebKit GTK");
                assertTrue(first.await(() -> AppLicense.getConnectionInfo().equals(AppProperties.getInstance().getWhatsNewHighestVersionShown())));
                // the page is saved open behind the Tasks tab
                DockManager.closeTabs(new DockItem[] {WhatsNewTab.getPageItem()});
                first.choose("File", "Open Tasks");
                first.choose("Help", "What's New");
                // The layout is captured and written while the tabs still exist; closing the
                // window disposes them.
                StateManager.getInstance().capture();
                StateManager.getInstance().write();
            }
            // A highest shown version of 1.0.0 makes the next start see a newer app version, as
            // after an update.
            AppProperties.getInstance().setWhatsNewHighestVersionShown(Connection2.of(1, 0, 0));
            AppProperties.getInstance().save();
            AppProperties.reloadInstance();
            StateManager.initializeAt(dir.resolve("state"));
            StateManager.getInstance().start();
            try (MainWindow next = new MainWindow(mongo)) {
                // All dock areas are counted, so a second What's New tab in any area would give 2.
                long pages = ((Collection<DockManager>) DockManager.getAllAreas()).stream()
                        .flatMap(area -> Arrays.stream(area.getAllTabs())).filter(tab -> tab.getContent() instanceof WhatsNewTab).count();
                assertEquals(1, pages);
            }
        } finally {
            // The state manager is reset even on failure, so later tests don't use a state dir
            // that has been deleted.
            StateManager.initializeAt(null);
        }
    }
}
