/*
 * Runs DocumentSampler against an in-memory MongoDB and inspects the ExportField tree and the
 * document list it hands to its callback. A helper turns that callback into a blocking call, so
 * each sample has finished before its assertions run.
 */
package t3.eldanex.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import testsupport.InMemoryMongo;

/**
 * Sampling a collection for the to-SQL and data masking editors: the fields of the first
 * documents, merged into one tree.
 */
class DocumentSamplerTest {

    /**
     * Child names in the tree's own order, so the assertions check order as well as content.
     */
    private static List<String> names(ExportField field) {
        return field.getChildren().stream().map(ExportField::getName).collect(Collectors.toList());
    }

    private static ExportField child(ExportField field, String name) {
        // get() throws if no child has that name, which fails the test at that point.
        return field.getChildren().stream().filter(f -> f.getName().equals(name)).findFirst().get();
    }

    /**
     * Completes a future from the callback with {root, docs} and waits at most 20 seconds for it;
     * the database is always "shop".
     */
    private static Object[] sample(MongoConnection conn, String collection, int limit) throws Exception {
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        new DocumentSampler(null).sample(conn, "shop", collection, limit, (root, docs) -> result.complete(new Object[] {root, docs}));
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    void mergesTheFieldsOfTheSampledDocuments() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection conn = mongo.connect();
            conn.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("name", "a").append("address", new Document("city", "X"))
                            .append("items", List.of(new Document("sku", "s1"), new Document("qty", 2))),
                    new Document("_id", 2).append("name", "b").append("total", 3.5).append("address", new Document("zip", "9"))));

            Object[] all = sample(conn, "orders", 10);
            ExportField root = (ExportField) all[0];
            assertEquals("orders", root.getName());
            // Fields of the first document come first, in its order, then the ones only later
            // documents add: total appears only in document 2, so it is last.
            assertEquals(List.of("_id", "name", "address", "items", "total"), names(root));
            assertEquals(List.of("city", "zip"), names(child(root, "address")));
            // For an array of documents the elements' fields are merged: sku comes from one
            // element, qty from the other.
            assertEquals(List.of("sku", "qty"), names(child(root, "items")));
            assertEquals(ColumnTypes.DOUBLE, child(root, "total").getColumnType());
            assertEquals(2, ((List) all[1]).size());

            // With limit 1 only document 1 is read, so total is absent and one document comes
            // back.
            Object[] first = sample(conn, "orders", 1);
            assertEquals(List.of("_id", "name", "address", "items"), names((ExportField) first[0]));
            assertEquals(1, ((List) first[1]).size());

            // A missing collection still calls back, with a root that has no children.
            assertTrue(names((ExportField) sample(conn, "missing", 10)[0]).isEmpty());
        }
    }
}
