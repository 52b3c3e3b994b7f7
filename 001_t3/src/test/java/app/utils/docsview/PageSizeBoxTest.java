/*
 * Fills a collection with 120 documents and opens it in a tab. The test then types a new page size
 * into the box key by key and presses Enter, and checks that the range label follows the new size.
 * Meanwhile a timer records and closes any JFace dialog that appears. That lets the test assert
 * that no dialog was shown at all, for instance a Busy dialog raised by reacting to the partial
 * text.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The page-size box of a collection tab opened from the connections tree, on 120 documents. */
class PageSizeBoxTest {

    @Test
    void aSizeTypedIntoTheBoxAndEnteredPagesByIt() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            mongo.connect().getDatabase("shop").getCollection("items").insertMany(
                    IntStream.rangeClosed(1, 120).mapToObj(i -> new Document("n", i)).toList());
            try (MainWindow main = new MainWindow(mongo)) {
                main.selectCollection("shop", "items");
                main.window.getTreeView().openCollectionFromSelection();
                DocsViewPanel tab = (DocsViewPanel) main.window.getWindowManager().getSelectedContent();
                // The first page, at the tab's starting size of 50.
                assertTrue(main.await(() -> tab.rangeLabel.getText().equals("Documents 1 to 50")));

                // dialogs (a "Busy" one) are noted and closed
                List<String> dialogs = new ArrayList<>();
                // Reschedules itself every 50 ms, so it catches a dialog raised at any point while
                // the page size changes.
                Runnable closeDialogs = new Runnable() {
                    @Override
                    public void run() {
                        for (Shell dialog : main.display.getShells())
                            if (dialog.isVisible() && dialog.getData() instanceof Window) {
                                dialogs.add(dialog.getText());
                                dialog.close();
                            }
                        main.display.timerExec(50, this);
                    }
                };
                main.display.timerExec(50, closeDialogs);
                // typed as keys do: "2", then "20", then Enter
                tab.pageSizeCombo.setText("2");
                tab.pageSizeCombo.setText("20");
                Event enter = new Event();
                enter.keyCode = SWT.CR;
                tab.pageSizeCombo.notifyListeners(SWT.KeyDown, enter);
                // The result of the wait is not checked here; a timeout shows up in the assertions
                // below.
                main.await(() -> tab.rangeLabel.getText().equals("Documents 1 to 20") && !tab.busy);
                // The timer is cancelled before the assertions, so nothing else is closed behind
                // the test.
                main.display.timerExec(-1, closeDialogs);

                assertEquals("Documents 1 to 20", tab.rangeLabel.getText());
                // Neither the partial 2 nor the Enter may have raised any dialog.
                assertEquals(List.of(), dialogs);
            }
        }
    }
}
