package t3.eldanex.actions.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.Document2;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.QueryTask;
import t3.utils.connman.model.ServerDescription2;
import t3.utils.connman.mongo.MongoConnector;

/**
 * The statistics tabs of the main window (collection, database, all collections, server build info):
 * what they fetch and the result they show.
 */
class StatsJobsTest {

    private MongoServer server;
    private Connection2 conn;

    @BeforeEach
    void connect() throws Exception {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress a = server.bind();
        MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
        mci.setStandaloneServer(new ServerDescription2("127.0.0.1", a.getPort()));
        conn = MongoConnector.getInstance().connectSimple(mci);
        conn.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("x", 1), new Document("x", 2)));
        conn.getDatabase("shop").getCollection("users").insertOne(new Document("x", 1));
    }

    @AfterEach
    void stop() {
        server.shutdownNow();
    }

    private static Document2 only(QueryTask result) {
        assertEquals(1, result.getResults().getChildren().size());
        return (Document2) result.getResults().getChildren().get(0);
    }

    @Test
    void collectionStatisticsShowTheCountOfTheCollection() throws Exception {
        CompletableFuture<QueryTask> shown = new CompletableFuture<>();
        conn.getConnectionManager().fetchCollectionStats(conn, "shop", "orders",
                stats -> shown.complete(StatsTab.toResult(conn, "shop", "orders", stats, "(1) {orders stats}")),
                shown::completeExceptionally);

        Document2 stats = only(shown.get(20, TimeUnit.SECONDS));
        assertEquals(2, ((Number) stats.get("count")).intValue());
    }

    @Test
    void databaseStatisticsCountTheCollections() throws Exception {
        CompletableFuture<Document2> shown = new CompletableFuture<>();
        conn.getConnectionManager().fetchDatabaseStats(conn, "shop", shown::complete, shown::completeExceptionally);

        assertEquals(2, ((Number) shown.get(20, TimeUnit.SECONDS).get("collections")).intValue());
    }

    @Test
    void allCollectionStatisticsListOneEntryPerCollection() throws Exception {
        CompletableFuture<QueryTask> shown = new CompletableFuture<>();
        conn.getConnectionManager().fetchAllCollectionStats(conn, "shop", r -> {
            shown.complete(r);
            return null;
        }, shown::completeExceptionally);

        List<?> entries = shown.get(20, TimeUnit.SECONDS).getResults().getChildren();
        assertEquals(2, entries.size());
        for (Object e : entries) {
            Document2 entry = (Document2) e;
            int expected = "orders".equals(entry.get("Collection")) ? 2 : 1;
            assertEquals(expected, ((Number) entry.get("Count")).intValue(), String.valueOf(entry.get("Collection")));
        }
    }

    @Test
    void serverInfoShowsTheBuildInfo() throws Exception {
        CompletableFuture<QueryTask> shown = new CompletableFuture<>();
        conn.getConnectionManager().fetchBuildInfo(conn, shown::complete, shown::completeExceptionally);

        assertEquals("5.0.0", only(shown.get(20, TimeUnit.SECONDS)).get("version"));
    }
}
