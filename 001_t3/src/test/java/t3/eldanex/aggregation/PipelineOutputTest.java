/*
 * Opens an aggregation cursor the way the editor does and hands it to a RefreshablePipelineView on
 * a plain shell. A reflective proxy implements QueryHost for the view. The test pumps the SWT
 * event loop until the view shows two documents, a rerun is requested, or ten seconds pass. It
 * then checks that no rerun happened and that the grouped rows arrive sorted. It is skipped
 * without an X display.
 */
package t3.eldanex.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.docsview.MongoDocsEditor;
import app.utils.document.RootDocument;
import t3.utils.bson2.DocumentFactory;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import t3.utils.codec.query.AggregateQuery;
import testsupport.InMemoryMongo;
import testsupport.TempHome;

/**
 * The editor's output path: the pipeline's cursor opened as the editor opens it, shown in the
 * results view and named as the output panel names it.
 */
class PipelineOutputTest {

    /**
     * Both extensions are instance fields, so each test run gets its own home folder and server.
     */
    @RegisterExtension
    final TempHome home = new TempHome();
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();

    @Test
    void pipelineResultsAreShownOnceWithoutRerunning() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        MongoCollection<Document> orders = mongo.connect().getDatabase("shop").getCollection("orders");
        orders.insertMany(List.of(
                new Document("item", "pen").append("qty", 3).append("price", 1.5).append("customer", "Ada Lovelace"),
                new Document("item", "book").append("qty", 1).append("price", 20).append("customer", "Alan Turing"),
                new Document("item", "ink").append("qty", 10).append("price", 0.5).append("customer", "Ada Lovelace")));
        // All three orders pass $match, since every price is positive; $group totals qty and
        // counts documents per customer, and $sort puts the largest total first.
        AggregateQuery query = new AggregationScriptParser("db.getCollection(\"orders\").aggregate([\n"
                + "{ $match: { price: { $gt: 0 } } },\n"
                + "{ $group: { _id: \"$customer\", totalQty: { $sum: \"$qty\" }, n: { $sum: 1 } } },\n"
                + "{ $sort: { totalQty: -1 } }\n]);").buildAggregation();
        // The cursor is opened here, once; the view must show it without asking for another run,
        // which the reruns counter would reveal.
        MongoCursor<Document> cursor = AggregateQuery.applyOptions(orders.aggregate(query.getStages()), query.getOptions()).iterator();

        // Left open: disposing the view unregisters it from the main window, which is not there.
        Display display = Display.getDefault();
        // Counts calls of the callback handed to the view; any value above zero means a rerun was
        // requested.
        AtomicInteger reruns = new AtomicInteger();
        RefreshablePipelineView view = new RefreshablePipelineView(new Shell(display), query, cursor, queryHost(), null,
                reruns::incrementAndGet, DisplayMode.TREE_VIEW, 50);
        view.setDatabaseName("Output");
        view.setCollectionName("shop");
        // A ten-second limit; each pass dispatches one pending SWT event or sleeps 10 ms when none
        // is waiting, so the view can fill in on the UI thread.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && reruns.get() == 0
                && (view.currentDocuments() == null || view.currentDocuments().getChildren().size() < 2)) {
            if (!display.readAndDispatch()) Thread.sleep(10);
        }

        assertEquals(0, reruns.get());
        List<String> shown = new ArrayList<>();
        for (Object doc : view.currentDocuments().getChildren())
            shown.add(((RootDocument) doc).get("_id") + " " + ((RootDocument) doc).get("totalQty") + " " + ((RootDocument) doc).get("n"));
        // One customer has qty 3 and 10, total 13 over 2 orders, and comes ahead of the other with
        // qty 1 over 1 order; the counts show as 2.0 and 1.0.
        assertEquals(List.of("Ada Lovelace 13 2.0", "Alan Turing 1 1.0"), shown);
    }

    /** The main window's query host, in the parts the results view uses. */
    private static QueryHost queryHost() {
        // Answers each QueryHost call by method name: getDocumentsView gets a new MongoDocsEditor,
        // getQueryHistory a new DocumentFactory, and every other method null. A new object is made
        // on each call, so repeated calls never return the same instance.
        return (QueryHost) Proxy.newProxyInstance(QueryHost.class.getClassLoader(), new Class<?>[] {QueryHost.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getDocumentsView" -> new MongoDocsEditor(null);
                    case "getQueryHistory" -> new DocumentFactory();
                    default -> null;
                });
    }
}
