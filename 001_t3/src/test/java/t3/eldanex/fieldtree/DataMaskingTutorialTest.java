/*
 * Opens the Data Masking tab in a test main window, clicks its "Show tutorial" toolbar item and
 * checks the browser page that appears. The test is skipped by assumption where there is no X
 * display or no browser can be created.
 */
package t3.eldanex.fieldtree;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The tutorial page of the Data Masking tab, as its "Show tutorial" opens it. */
class DataMaskingTutorialTest {

    /** The page lists the tutorial's steps, and its "Get started" link brings the Overview to the front. */
    @Test
    void thePageListsItsStepsAndGetStartedBringsTheOverviewToTheFront() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            // Trial mode is switched on for the window and switched back off in finally, whatever
            // the outcome.
            MainWindow.trial(true);
            main.window.openDataMasking(main.connection, new ArrayList<>());
            DataMaskingTab tab = (DataMaskingTab) main.window.getWindowManager().getSelectedContent();
            ToolBar toolBar = MainWindow.find(tab, ToolBar.class, t -> t.getItemCount() == 1
                    && t.getItem(0).getText().equals("Show tutorial"));
            Browser found = null;
            try {
                // Firing Selection on the item stands in for a user's click.
                toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
                // Creating the Browser may throw SWTError, which leaves found null and turns into
                // the skip below.
                found = MainWindow.find(tab, Browser.class, b -> true);
            } catch (SWTError noWebKit) {
                // the tab opens without its tutorial
            }
            // An effectively final copy, so the lambdas below can use it.
            Browser page = found;
            assumeTrue(page != null, "needs WebKit GTK");

            // await polls until both texts are on the page; on failure the page text becomes the
            // message.
            assertTrue(main.await(() -> MainWindow.text(page).contains("Select a source collection:")
                    && MainWindow.text(page).contains("Run Data Masking")), MainWindow.text(page));
            // Clicks the page's getstarted element from script, as a user's click on the link
            // would.
            page.execute("document.getElementById('getstarted').click();");
            assertTrue(main.await(() -> tab.tabs.getSelection() == tab.overviewTab));
        } finally {
            MainWindow.trial(false);
        }
    }
}
