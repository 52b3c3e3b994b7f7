/*
 * Exercises the documents editor against an in-memory server holding two customers: Ada, whose age
 * is the double 36.5, and Alan, whose age is the int 41. Each edit is written to the collection,
 * and the test then checks both the stored document and the view the editor reports to. Most views
 * are a proxy that records the name of every method called on it, in order. The editor's
 * follow-ups arrive as display events, so the tests pump the event loop with until() before
 * asserting. All tests are skipped when no X display is set.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.mongodb.client.MongoCollection;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.utils.TriConsumer;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.DocumentsViewBase;
import t3.utils.bookmarks.QueryHost;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.mongo.tasks.TaskRunner;
import t3.utils.state.State;
import testsupport.InMemoryMongo;
import testsupport.TempHome;

/**
 * Editing fields and values of a collection's documents through the documents editor, and the
 * views that show them, on an in-memory server. The follow-ups run on the UI thread, here the
 * test's.
 */
class DocumentEditingTest {

    /**
     * Registered as an extension, so JUnit runs its setup and teardown around each test.
     */
    @RegisterExtension
    final TempHome home = new TempHome();
    /**
     * Supplies the server behind the connection that setUp() opens through connect().
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    /**
     * The single editor under test; host() also hands it out as the documents view of the panels
     * built here.
     */
    private final MongoDocsEditor editor = new MongoDocsEditor(null);
    /**
     * Method names in call order, appended by the proxy view; one test compares the whole list, so
     * every call counts, isDisposed included.
     */
    private final List<String> calls = new ArrayList<>();
    /** A view that notes which of its methods the editor's follow-ups call. */
    private final DocumentsView view = (DocumentsView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { DocumentsView.class }, (proxy, method, args) -> {
                // Every call is recorded, including the checks the follow-ups make before they
                // touch the view.
                calls.add(method.getName());
                // A proxy cannot return null for a primitive boolean, so boolean methods answer
                // false; isDisposed thus reports a live view, and every other method returns null.
                return method.getReturnType() == boolean.class ? false : null;
            });
    private MongoConnection conn;
    private MongoCollection<Document> customers;
    private Display display;
    private Shell shell;

    @BeforeEach
    void setUp() throws Exception {
        // assumeTrue marks the test as skipped rather than failed when there is no display to open
        // SWT widgets on.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Display.getDefault() creates the display on the calling thread, which makes the test
        // thread the UI thread that until() pumps.
        display = Display.getDefault();
        shell = new Shell(display);
        conn = mongo.connect();
        customers = conn.getDatabase("shop").getCollection("customers");
        // The tests below rely on these values: only Alan's 41 passes the count's age > 40, and
        // removing address.zip leaves Ada an empty address document.
        customers.insertOne(new Document("name", "Ada").append("age", 36.5).append("address", new Document("zip", "SW1")));
        customers.insertOne(new Document("name", "Alan").append("age", 41).append("address", new Document("zip", "M1")));
    }

    /**
     * Pumps events for up to 500 rounds, sleeping 10 ms only when readAndDispatch() finds nothing
     * queued, so an idle wait lasts about five seconds; the final assertion fails the test if the
     * condition still does not hold.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks the document up by name each time, so callers always see what is stored now; it
     * returns null once no document has that name.
     */
    private Document stored(String name) {
        return customers.find(new Document("name", name)).first();
    }

    /** The document as the collection tab shows it, captioned with its number and _id. */
    private RootDocument shown(String name) {
        RootDocument doc = BsonConverter.toRootField(stored(name));
        doc.setCaption("(1) {_id : " + doc.getIdValue() + "}");
        return doc;
    }

    /**
     * A QueryHost proxy whose getDocumentsView is the editor and whose getQueryHistory is a new
     * DocumentFactory; every other method returns null, so a host method with a primitive return
     * type would throw.
     */
    private QueryHost host() {
        return (QueryHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { QueryHost.class },
                (proxy, method, args) -> method.getName().equals("getDocumentsView") ? editor
                        : method.getName().equals("getQueryHistory") ? new DocumentFactory() : null);
    }

    @Test
    void addAndRenameOnATopLevelDocumentWriteTheFieldItself() throws Exception {
        RootDocument ada = shown("Ada");

        editor.addField(conn, "shop", "customers", view, ada, "{}", FieldType.STRING, "email", "ada@x.org",
                DocumentScope.CURRENT_DOCUMENT);
        // The wait is on the shown RootDocument, not on the collection, so it proves that the
        // follow-up added the field to the view's tree.
        until(() -> ada.getChild("email") != null);
        assertEquals("ada@x.org", stored("Ada").get("email"));

        // The rename takes the child that the add created, so it also checks that the new child
        // carries what a later write needs.
        editor.renameFieldInScope(conn, "shop", "customers", view, ada.getChild("email"), "{}", "contact",
                DocumentScope.CURRENT_DOCUMENT);
        until(() -> stored("Ada").containsKey("contact"));
        assertFalse(stored("Ada").containsKey("email"));
    }

    @Test
    void aRenameOverTheResultSetKeepsTheQuerysOwnAnd() throws Exception {
        // The scope is the whole result set, but the query's $and matches only Ada, so Alan keeps
        // "age".
        editor.renameFieldInScope(conn, "shop", "customers", view, shown("Ada").getChild("age"),
                "{$and: [{name: 'Ada'}]}", "years", DocumentScope.RESULT_SET);
        until(() -> stored("Ada").containsKey("years"));
        assertTrue(stored("Alan").containsKey("age"));
        assertFalse(stored("Alan").containsKey("years"));
    }

    @Test
    void editValueOffersTheOtherDocumentsOfTheQuery() throws Exception {
        Map<String, Boolean> scopes = new HashMap<>();
        // Armed before the call so that the dialog is read while it is up; the timer re-arms
        // itself every 20 ms until a shell titled "Edit Value" exists, records its radio buttons
        // and closes it.
        Runnable readScopes = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if ("Edit Value".equals(dialog.getText())) {
                        collectRadios(dialog, scopes);
                        dialog.close();
                        return;
                    }
                }
                display.timerExec(20, this);
            }
        };
        display.timerExec(20, readScopes);

        DocsViewPanel.editValue(conn, "shop", "customers", view, shown("Ada").getChild("age"), "{}", shell, editor,
                new DocumentFactory());

        // Both wider scopes must be enabled, even though the query "{}" is empty.
        assertEquals(Boolean.TRUE, scopes.get("All documents in the current query result"));
        assertEquals(Boolean.TRUE, scopes.get("All documents in the collection"));
    }

    /**
     * Walks the widget tree depth first and maps each radio button's label to whether it is
     * enabled; a later button with the same label overwrites an earlier one.
     */
    private static void collectRadios(Composite parent, Map<String, Boolean> radios) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && (child.getStyle() & SWT.RADIO) != 0) {
                radios.put(((Button) child).getText(), child.isEnabled());
            } else if (child instanceof Composite) {
                collectRadios((Composite) child, radios);
            }
        }
    }

    @Test
    void editValueReloadsTheViewAndATypeChangeEndsWithTheTypedValue() throws Exception {
        // With the last flag false, the follow-up is a reload of the view.
        editor.editValue(conn, "shop", "customers", view, shown("Alan").getChild("age"), "{}", 42, DocumentScope.CURRENT_DOCUMENT,
                false);
        until(() -> calls.contains("reload"));
        assertEquals(42, stored("Alan").get("age"));

        // Cleared so that the next wait cannot be satisfied by calls left over from the first
        // edit.
        calls.clear();
        // Ada's age goes from the double 36.5 to the int 40, and the flag is true, so this
        // follow-up performs the view's query and shows a summary; Alan's 42 proves that the
        // current-document scope touched only Ada.
        editor.editValue(conn, "shop", "customers", view, shown("Ada").getChild("age"), "{}", 40, DocumentScope.CURRENT_DOCUMENT,
                true);
        until(() -> calls.contains("perform"));
        assertTrue(calls.contains("showMessage"), "the summary ends the progress");
        assertEquals(40, stored("Ada").get("age"));
        assertEquals(42, stored("Alan").get("age"));
    }

    @Test
    void aRemovedFieldLeavesTheView() throws Exception {
        StaticDocumentsView panel = new StaticDocumentsView(shell, host(), DisplayMode.TREE_VIEW);
        RootDocument ada = shown("Ada");
        panel.showDocuments(List.of(ada));

        // The field removed is nested (address.zip), and no query is passed.
        editor.removeField(conn, "shop", "customers", panel, ada.getChild("address").getChild("zip"), null);
        until(() -> ada.getChild("address").getChild("zip") == null);
        // The parent remains in storage as an empty document; only the removed field is gone.
        assertEquals(new Document(), stored("Ada").get("address"));
    }

    @Test
    void refreshRunsTheTabsQueryAgainAtItsPage() {
        List<Integer> loaded = new ArrayList<>();
        // Overrides loadPage to record the start offset it is given and stubs the other abstract
        // members; perform() runs synchronously, so no event pumping is needed.
        DocumentsViewBase tab = new DocumentsViewBase(shell, SWT.NONE, host(), conn) {
            public void loadPage(int size, int start) {
                loaded.add(start);
            }

            public DocumentChange createQueryTask(boolean useCurrentQuery, TriConsumer writer) {
                return null;
            }

            protected String getQueryJson() {
                return "{}";
            }

            public State getState() {
                return null;
            }
        };
        tab.perform();
        assertEquals(List.of(0), loaded);
    }

    @Test
    void runCountShowsTheCount() throws Exception {
        List<Long> shownCounts = new ArrayList<>();
        StaticDocumentsView panel = new StaticDocumentsView(shell, host(), DisplayMode.TREE_VIEW) {
            protected DocumentChange createCountOperation(boolean prompt, TriConsumer writer) throws Exception {
                // Counts against the stored documents: Alan's 41 matches and Ada's 36.5 does not,
                // so the expected count is 1.
                return editor.countDocuments(conn, "shop", "customers", "{ age: { $gt: 40 } }", 0, 0, this, writer);
            }

            protected void showCount(long count) {
                shownCounts.add(count);
            }
        };

        panel.startCountDocuments(false);
        until(() -> !shownCounts.isEmpty());
        assertEquals(List.of(1L), shownCounts);
    }

    @Test
    void aLaterFailingUpdateShowsItsErrorOnceAfterTheProgress() throws Exception {
        // A one-element array, because the lambda can only capture an effectively final local; it
        // lets the test find the worker thread that ran the first task.
        Thread[] worker = new Thread[1];
        List<Runnable> tasks = List.of(() -> worker[0] = Thread.currentThread(), () -> {
            throw new IllegalStateException("write failed");
        });
        // Two tasks: the first records its thread and the second fails. The error handler passed
        // here does nothing, so any error shown must come through the ValueUpdateTask.
        TaskRunner.executeAll(tasks, error -> { }, new ValueUpdateTask(editor, view, "Edit Value", tasks, 2, "age"));
        // the follow-ups are dispatched only once the worker has queued them all
        for (int i = 0; i < 500 && (worker[0] == null || worker[0].getState() != Thread.State.TIMED_WAITING); i++) {
            Thread.sleep(10);
        }
        until(() -> calls.contains("perform"));
        // One progress update, then the error shown exactly once, then the progress hidden and the
        // query performed; each step touching the view is preceded by its isDisposed check.
        assertEquals(List.of("isDisposed", "onProgress", "isDisposed", "showError", "hideProgress", "perform"), calls);
    }

    @Test
    void aChangedIdInTheJsonEditorStoresTheDocumentUnderIt() throws Exception {
        // The JSON carries a new _id, "ada", in place of the generated one.
        editor.replaceDocument(conn, "shop", "customers", view, shown("Ada"), "{ \"_id\" : \"ada\", \"name\" : \"Ada\", \"age\" : 37 }");
        until(() -> calls.contains("hideProgress"));
        assertTrue(calls.contains("onFieldReplaced"), calls::toString);
        assertEquals("ada", stored("Ada").get("_id"));
        // A count of one means the document was stored under the new _id in place of the old one,
        // not alongside it.
        assertEquals(1, customers.countDocuments(new Document("name", "Ada")));
    }

    @Test
    void lastPageOfAWholeNumberOfPagesShowsTheLastDocuments() {
        // 40 documents at 20 per page make exactly two pages, the case in which the last page must
        // start at 21 and not be empty.
        StaticDocumentsView panel = new StaticDocumentsView(shell, host(), DisplayMode.TREE_VIEW);
        panel.pageSize = 20;
        List<RootDocument> docs = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            docs.add(BsonConverter.toRootField(new Document("n", i)));
        }
        panel.showDocuments(docs);

        // Called directly with no event; the listener works on the panel alone and moves it to its
        // last page.
        new StaticDocumentsViewSkipListener(panel).widgetSelected(null);
        assertEquals("Documents 21 to 40", panel.rangeLabel.getText());
    }
}
