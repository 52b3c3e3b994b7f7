/*
 * Calls the connection manager's fetch methods for collection, database, all-collection and
 * build-info statistics on a shop database with two collections. Each test collects the callback
 * result in a CompletableFuture and waits up to 20 seconds for it. Success callbacks complete the
 * future and failure callbacks complete it exceptionally, so a failed fetch surfaces from get as
 * an ExecutionException instead of a timeout.
 */
package t3.eldanex.actions.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.QueryTask;
import testsupport.InMemoryMongo;

/**
 * The statistics tabs of the main window (collection, database, all collections, server build info):
 * what they fetch and the result they show.
 */
class StatsJobsTest {

    /**
     * An instance field registered as an extension, so JUnit drives the server's lifecycle for
     * each test instance.
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    private MongoConnection conn;

    @BeforeEach
    void connect() throws Exception {
        conn = mongo.connect();
        // orders gets two documents and users one, which gives the expected counts 2 and 1 and a
        // database with two collections.
        conn.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("x", 1), new Document("x", 2)));
        conn.getDatabase("shop").getCollection("users").insertOne(new Document("x", 1));
    }

    /**
     * Fails unless the result holds exactly one child, and returns that child as a document.
     */
    private static RootDocument only(QueryTask result) {
        assertEquals(1, result.getResults().getChildren().size());
        return (RootDocument) result.getResults().getChildren().get(0);
    }

    @Test
    void collectionStatisticsShowTheCountOfTheCollection() throws Exception {
        CompletableFuture<QueryTask> shown = new CompletableFuture<>();
        // Success runs the fetched stats through StatsTab.toResult, the conversion the statistics
        // tab uses, with a title string.
        conn.getConnectionManager().fetchCollectionStats(conn, "shop", "orders",
                stats -> shown.complete(StatsTab.toResult(conn, "shop", "orders", stats, "(1) {orders stats}")),
                shown::completeExceptionally);

        RootDocument stats = only(shown.get(20, TimeUnit.SECONDS));
        assertEquals(2, ((Number) stats.get("count")).intValue());
    }

    @Test
    void databaseStatisticsCountTheCollections() throws Exception {
        CompletableFuture<RootDocument> shown = new CompletableFuture<>();
        conn.getConnectionManager().fetchDatabaseStats(conn, "shop", shown::complete, shown::completeExceptionally);

        assertEquals(2, ((Number) shown.get(20, TimeUnit.SECONDS).get("collections")).intValue());
    }

    @Test
    void allCollectionStatisticsListOneEntryPerCollection() throws Exception {
        CompletableFuture<QueryTask> shown = new CompletableFuture<>();
        // This callback must return a value, so it completes the future and returns null.
        conn.getConnectionManager().fetchAllCollectionStats(conn, "shop", r -> {
            shown.complete(r);
            return null;
        }, shown::completeExceptionally);

        List<?> entries = shown.get(20, TimeUnit.SECONDS).getResults().getChildren();
        assertEquals(2, entries.size());
        for (Object e : entries) {
            RootDocument entry = (RootDocument) e;
            // Expected count per entry: 2 for orders, 1 for any other collection, which here means
            // users; the message names the collection.
            int expected = "orders".equals(entry.get("Collection")) ? 2 : 1;
            assertEquals(expected, ((Number) entry.get("Count")).intValue(), String.valueOf(entry.get("Collection")));
        }
    }

    @Test
    void serverInfoShowsTheBuildInfo() throws Exception {
        CompletableFuture<QueryTask> shown = new CompletableFuture<>();
        conn.getConnectionManager().fetchBuildInfo(conn, shown::complete, shown::completeExceptionally);

        // The version field must equal the version string the in-memory server reports.
        assertEquals("5.0.0", only(shown.get(20, TimeUnit.SECONDS)).get("version"));
    }
}
