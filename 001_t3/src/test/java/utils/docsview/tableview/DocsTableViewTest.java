/*
 * Drives a table view of BSON documents inside a real SWT shell and checks both what it shows and
 * which panel methods it calls. Each test builds a DocsViewHost through hostOf, whose panel is a
 * dynamic proxy that records the name of every method called on it into called. The test then sets
 * a selection on the view's table, triggers an action by method or by key, and reads back rows or
 * recorded names. A fresh shell is opened before each test and disposed after it, and TempHome
 * points user.home at a temporary folder for each test.
 */
package utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.docsview.DocsViewHost;
import app.utils.docsview.ResultsViewHost;
import app.utils.document.DocumentCollection;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.table.TableSelection;
import testsupport.TempHome;

/** The table view of a results panel: Step Into Column and its keys, removed documents. */
class DocsTableViewTest {

    /**
     * Not static, so TempHome is closed after each test: user.home is restored and the folder
     * deleted before the next test makes its own.
     */
    @RegisterExtension
    final TempHome home = new TempHome();

    /**
     * Stays null when openShell's assumption fails, which is why closeShell checks it before
     * disposing.
     */
    private Shell shell;

    /** The names of the panel's methods that the view called. */
    private final List<String> called = new ArrayList<>();

    @BeforeEach
    void openShell() {
        // An assumption, not an assertion: without an X display the test is reported as skipped.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void closeShell() {
        if (shell != null) {
            shell.dispose();
        }
    }

    @Test
    void stepIntoColumnShowsTheColumnsValues() {
        // Both documents hold a subdocument under address, so the address column has something to
        // step into.
        DocsViewHost host = hostOf(new Document("_id", 1).append("address", new Document("zip", "SW1")),
                new Document("_id", 2).append("address", new Document("zip", "M1")));

        DocsTableView table = host.getTable().get();
        DocsRow first = table.getModel().getRows().get(0);
        // Only the first row is selected, yet both zips are expected afterwards, so stepping into
        // a column must cover every row and not just the selected ones.
        table.table.setSelection(new TableSelection(List.of(first), table.table.findColumnsByName("address").get(0)));
        table.navigateToDetail();

        List<Object> zips = new ArrayList<>();
        // After navigateToDetail the host's model is the detail level, where each row's field has
        // a zip child.
        for (DocsRow row : host.getModel().getRows()) {
            zips.add(row.getField().getChild("zip").getValue());
        }
        assertEquals(List.of("SW1", "M1"), zips);
    }

    @Test
    void ctrlKOnAValueAddsAFieldColumn() {
        DocsTableView table = hostOf(new Document("_id", 1).append("city", "London")).getTable().get();
        table.table.setSelection(new TableSelection(table.getModel().getRows(), table.table.findColumnsByName("city").get(0)));
        // SWT.MOD1 is Ctrl, or Command on macOS; on a plain string cell Ctrl+K must reach the
        // panel as addTableColumn, and on failure the supplier prints every recorded name.
        table.dispatchKey('k', SWT.MOD1);

        assertTrue(called.contains("addTableColumn"), called::toString);
    }

    @Test
    void addElementOnAnArrayCellAddsToItsDocument() {
        DocsViewHost host = hostOf(new Document("_id", 1).append("tags", List.of("math", "poet")));
        DocsTableView table = host.getTable().get();
        DocsRow ada = table.getModel().getRows().get(0);
        table.table.setSelection(new TableSelection(List.of(ada), table.table.findColumnsByName("tags").get(0)));
        // The same key on an array cell must call addElementToSelectedArray instead.
        table.dispatchKey('k', SWT.MOD1);

        assertTrue(called.contains("addElementToSelectedArray"), called::toString);
        // assertSame checks identity: the host's selected array must be that row's own tags field,
        // not a copy.
        assertSame(ada.getField().getChild("tags"), host.getSelectedArray());
    }

    @Test
    void aRemovedDocumentLeavesItsRow() {
        DocsViewHost host = hostOf(new Document("_id", 1), new Document("_id", 2));
        // The cast relies on the content being the DocumentCollection that hostOf passed to
        // setDocuments.
        DocumentCollection docs = (DocumentCollection) host.getModel().getContent();
        docs.removeChild(docs.getChildren().get(0));
        // the panel's removal callback ends with selecting no document
        host.selectDocument(null);

        List<Object> ids = new ArrayList<>();
        for (DocsRow row : host.getModel().getRows()) {
            ids.add(row.getField().getChild("_id").getValue());
        }
        // Only the document with _id 2 may still have a row.
        assertEquals(List.of(2), ids);
    }

    @Test
    void steppingOutAfterARemovalShowsTheTopLevelAsItIs() {
        DocsViewHost host = hostOf(new Document("_id", 1).append("address", new Document("zip", "SW1")),
                new Document("_id", 2).append("address", new Document("zip", "M1")));
        DocsTableView table = host.getTable().get();
        table.table.setSelection(new TableSelection(table.getModel().getRows(), table.table.findColumnsByName("address").get(0)));
        table.navigateToDetail();
        // While the host shows the detail level, getParentModel gives the top-level model, whose
        // content holds the documents themselves.
        DocumentCollection docs = (DocumentCollection) host.getModel().getParentModel().getContent();
        docs.removeChild(docs.getChildren().get(0));
        host.selectDocument(null);
        // Stepping back up must show the one remaining document, not two rows.
        table.navigateUp();

        assertEquals(1, host.getModel().getRows().size());
    }

    /** Hide Column on a middle column keeps it hidden, its cells blank, once the view is built again. */
    @Test
    void hideColumnKeepsAMiddleColumnHidden() {
        DocsTableView table = hostOf(new Document("_id", 1).append("city", "London").append("age", 36)).getTable().get();
        DocsField city = table.getModel().getFieldByName("city").get();
        // Takes both the SWT-side column and the model field, and the hidden state is then kept
        // per field in the view state.
        table.toggleColumnVisibility(table.table.findColumnsByName("city").get(0), city);

        assertTrue(table.getModel().getViewState().getTableState().isHidden(city));
        // and its cells blank, as GTK draws the last column across the rest of the grid however narrow
        int column = table.table.indexOfColumn(table.table.findColumnsByName("city").get(0));
        // The first document has city London, so an empty text proves the hidden column's cell is
        // blank.
        assertEquals("", table.table.getControl().getTable().getItem(0).getText(column));
    }

    /** The documents in the view of a panel that records what it is asked for. */
    private DocsViewHost hostOf(Document... documents) {
        // Every ResultsViewHost method behaves the same: record its name, then return false where
        // it returns boolean, since null cannot be a primitive result, and null otherwise.
        ResultsViewHost panel = (ResultsViewHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ResultsViewHost.class }, (proxy, method, args) -> {
                    called.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // Needs the shell from openShell, so hostOf may only run once that shell exists.
        DocsViewHost host = new DocsViewHost(shell, panel, new DocumentFactory(), false, false, false);
        // Documents are added in the order given, and the tests expect rows in that order, such as
        // _id 1 before _id 2.
        DocumentCollection docs = DocumentCollection.of("customers");
        for (Document document : documents) {
            docs.addChild(BsonConverter.toRootField(document));
        }
        host.setDocuments(docs);
        return host;
    }
}
