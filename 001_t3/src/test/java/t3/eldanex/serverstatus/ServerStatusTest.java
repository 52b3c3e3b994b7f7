/*
 * Tests the server status fetch and the status charts. The first test fetches server status
 * through the connection manager and checks its single result document. It then feeds a live
 * serverStatus command result into a chart. The second test feeds hand-built samples to check
 * delta series, missing paths and the cap on retained points.
 */
package t3.eldanex.serverstatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.utils.QueryTask;
import t3.utils.gui.chart.area.Series;
import testsupport.InMemoryMongo;

/** Server status: the status document of the tab, and the samples the status charts plot. */
class ServerStatusTest {

    private static double last(ChartSeries series) {
        // Reads the newest point's y value; the points list is untyped, so each entry is cast to
        // Series.
        return ((Series) series.points.get(series.points.size() - 1)).getY().doubleValue();
    }

    @Test
    void serverStatusIsReadAndCharted() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection connection = mongo.connect();

            // the server status tab's refresh
            CompletableFuture<Object> fetched = new CompletableFuture<>();
            // Success and failure go to the same future, so a failure result would surface as a
            // failed cast to QueryTask.
            connection.getConnectionManager().fetchServerStatus(connection, fetched::complete, fetched::complete);
            QueryTask task = (QueryTask) fetched.get(20, TimeUnit.SECONDS);
            List<?> results = task.getResults().getChildren();
            assertEquals(1, results.size());
            assertTrue(((RootDocument) results.get(0)).hasChild("connections"));

            // the charts view's sampling
            ChartSeries current = new ChartSeries("Current", "connections.current", false);
            StatusChart chart = new StatusChart(1, "Connections", "", List.of(current));
            Document sample = connection.getDatabase("admin").runCommand(new Document("serverStatus", 1));
            chart.addSample(sample);
            // After a single sample the series is expected to hold MAX_POINTS points already.
            assertEquals(StatusChart.MAX_POINTS, current.points.size());
            assertEquals(((Number) sample.get("connections", Document.class).get("current")).doubleValue(), last(current));
        }
    }

    @Test
    void deltaSeriesPlotTheChangeAndMissingValuesAsZero() {
        // The true flag makes this a delta series: the first sample plots 0 (nothing to compare
        // against), and the second plots 25 - 10 = 15.
        ChartSeries inserts = new ChartSeries("Insert", "opcounters.insert", true);
        // No sample contains this path, so each of its points is expected to be 0.
        ChartSeries missing = new ChartSeries("Queue", "globalLock.currentQueue.readers", false);
        StatusChart chart = new StatusChart(0, "Operations", "", List.of(inserts, missing));

        chart.addSample(Document.parse("{ opcounters: { insert: 10 } }"));
        assertEquals(0.0, last(inserts));
        chart.addSample(Document.parse("{ opcounters: { insert: 25 } }"));
        assertEquals(15.0, last(inserts));
        assertEquals(0.0, last(missing));
        // Inserts rise by 1 per sample (30, 31, ...), so the last delta is 1.0; history and points
        // stay at MAX_POINTS although MAX_POINTS + 7 samples were added.
        for (int i = 0; i < StatusChart.MAX_POINTS + 5; i++)
            chart.addSample(Document.parse("{ opcounters: { insert: " + (30 + i) + " } }"));
        assertEquals(StatusChart.MAX_POINTS, chart.history.size());
        assertEquals(StatusChart.MAX_POINTS, inserts.points.size());
        assertEquals(1.0, last(inserts));
    }
}
