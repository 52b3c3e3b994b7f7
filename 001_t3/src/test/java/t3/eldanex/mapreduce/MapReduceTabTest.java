/*
 * Drives the Map-Reduce tab in a real main window against an in-memory MongoDB that holds one
 * order. One test runs a job and waits for the result panel to report a failure. It then clicks
 * the dock tab's close button and checks that the unsaved-changes question names the whole script,
 * while the result stays and the job can run again. The other test restores a copy of the tab's
 * state through ArchiveImportPage and compares the serialized state and option flags. openWithAJob
 * is the shared setup, also used by MapReduceTabScriptTest.
 */
package t3.eldanex.mapreduce;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

import t3.utils.Reflection;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.mapreduce.OutputAction;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.StateParams;
import t3.utils.swt.dock.DockItem;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The Map-Reduce tab opened from the connections tree on the collection shop.orders, in the main window. */
class MapReduceTabTest {

    @Test
    void closeButtonWithTheResultFocusedAsksAboutTheWholeTab() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2));
            try (MainWindow main = new MainWindow(mongo)) {
                // Only this test shows the shell, as it goes on to click widgets and read a window
                // the click opens.
                main.shell.open();
                MapReduceTab tab = openWithAJob(main);
                tab.runJob();
                // The job is expected to end in failure; await polls until a Label containing
                // "failed" exists under resultsTabFolder.
                assertTrue(main.await(() -> MainWindow.find(tab.resultsTabFolder, Label.class, l -> l.getText().contains("failed")) != null));
                // Focus is put on the result folder so the close click happens with the result
                // focused, the case named by the test.
                tab.resultsTabFolder.setFocus();

                // a click on the tab's close button (pressed and released on it); the question is dismissed, as its Cancel does
                DockItem item = main.window.getWindowManager().findTab(tab);
                // The bounds of the close button are read by reflection from CTabItem's closeRect
                // field, as CTabItem does not expose them.
                Rectangle close = (Rectangle) Reflection.getFieldValue(CTabItem.class.getName(), item, "closeRect");
                // readWindowOpenedBy runs the click and returns the text of the first Label
                // starting with "Script" in the window that opens.
                String question = main.readWindowOpenedBy(() -> {
                    for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
                        Event click = new Event();
                        click.button = 1;
                        // The press and release land in the middle of the close rectangle; for x
                        // 100 and width 16 that is 100 + 8 = 108.
                        click.x = close.x + close.width / 2;
                        click.y = close.y + close.height / 2;
                        // Events go to the CTabFolder holding the item, because a CTabItem is not
                        // a Control and cannot take events itself.
                        item.getParent().notifyListeners(type, click);
                    }
                }, s -> MainWindow.find(s, Label.class, l -> l.getText().startsWith("Script")).getText());
                // The question names the whole tab's script, not the focused result.
                assertTrue(question.startsWith("Script 'Map-Reduce: shop*' contains unsaved changes."), question);
                // Dismissing the question leaves the single result tab where it was.
                assertEquals(1, tab.resultsTabFolder.getItemCount());
                tab.runJob();
                // A second run must again show a visible failure label, so the tab keeps working
                // after the dismissed close.
                assertTrue(main.await(() -> MainWindow.find(tab.resultsTabFolder, Label.class, l -> l.getText().contains("failed") && l.isVisible()) != null));
            }
        }
    }

    /** The session saves a Map-Reduce tab's job and builds it back from its saved state, functions (an unfinished one as typed), options and documents shown with it. */
    @Test
    void functionsAndOptionsSurviveTheSession() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2));
            try (MainWindow main = new MainWindow(mongo)) {
                MapReduceTab tab = openWithAJob(main);
                ((MapOptions) tab.findTab(MapOptions.class)).mapText.setText("function(){ emit(this.customer, ");
                FinalizeOptions finalizeOptions = (FinalizeOptions) tab.findTab(FinalizeOptions.class);
                finalizeOptions.setFinalize("function(k, r){ return r * 2; }");
                // Marking finalize as used is what makes its option active after the restore.
                finalizeOptions.setUsed(true);
                ((QueryOptions) tab.findTab(QueryOptions.class)).setLimit("100");
                ((OutputOptions) tab.findTab(OutputOptions.class)).setOutput(OutputAction.MERGE, "totals");
                ((OutputOptions) tab.findTab(OutputOptions.class)).limitField.setText("20");

                // restore gets a clone of the tab's state plus the parent folder and main window
                // as parameters, and builds a new panel from them.
                MapReduceTab again = (MapReduceTab) ArchiveImportPage.restore(ComposablePanel.class, tab.getState().cloneState(),
                        new StateParams("parent", tab.getFolder(), "appWindow", main.window));
                // Equal serialized states show that every saved value came back, the unfinished
                // map text included.
                assertEquals(tab.serializeState(), again.serializeState());
                // The expected limit is the 20 typed into the output tab's limit field, not the
                // query tab's 100.
                assertEquals(20, again.getLimit());
                assertTrue(again.findTab(FinalizeOptions.class).isActiveOption());
                // Scope was never touched, so it stays inactive while finalize is active.
                assertFalse(again.findTab(ScopeOptions.class).isActiveOption());
                // The restored tab still counts as dirty, because the job was never saved.
                assertTrue(again.isDirty());
            }
        }
    }

    /** A Map-Reduce tab opened from the tree on shop.orders, its map and reduce functions written. */
    static MapReduceTab openWithAJob(MainWindow main) {
        // The collection is selected first, so openMapReduce opens on shop.orders and the new tab
        // becomes the selected content.
        main.selectCollection("shop", "orders");
        main.window.getTreeView().openMapReduce();
        MapReduceTab tab = (MapReduceTab) main.window.getWindowManager().getSelectedContent();
        ((MapOptions) tab.findTab(MapOptions.class)).mapText.setText("function(){ emit(this.customer, this.qty); }");
        ((ReduceOptions) tab.findTab(ReduceOptions.class)).reduceText.setText("function(k, v){ return Array.sum(v); }");
        // The returned tab has map and reduce text but has not been run.
        return tab;
    }
}
