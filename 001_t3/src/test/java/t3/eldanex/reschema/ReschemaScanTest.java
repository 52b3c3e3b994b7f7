/*
 * Checks that scanning a small collection's schema gives each value type of a field its share of
 * the sampled documents, and that nested keys and the integer _id are recorded too. Four documents
 * go into an in-memory MongoDB. They are read through a limited collection query and scanned
 * asynchronously. The resulting schema is then queried by dotted field path.
 */
package t3.eldanex.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.eldanex.reschema.model.SourceField;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.nodes.SchemaScanner;
import testsupport.InMemoryMongo;

/** The reschema scan: a collection's fields with the share of each FieldType seen. */
class ReschemaScanTest {

    @Test
    void scanCountsFieldTypes() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection conn = mongo.connect();
            // Each document gives v a different kind of value (string, double, embedded document,
            // array), so each type's expected share is 1 of 4 = 0.25.
            conn.getDatabase("db").getCollection("c").insertMany(List.of(
                    new Document("_id", 1).append("v", "text"),
                    new Document("_id", 2).append("v", 2.5),
                    new Document("_id", 3).append("v", new Document("a", 1)),
                    new Document("_id", 4).append("v", List.of("x"))));

            // as ReschemaView.scan: the source read through the scanner, the schema handed to the callback
            CompletableFuture<RootDocument> result = new CompletableFuture<>();
            // The scan reports through callbacks; the future carries them to this thread, so get()
            // either returns the schema or rethrows the scan's failure, waiting at most 30
            // seconds.
            new SchemaScanner().scanSchema(new CollectionSource(UUID.randomUUID(), "db", "c").queryLimited(conn, ScanMode.FIRST, 100),
                    (schema, count) -> result.complete(schema), result::completeExceptionally);
            RootDocument schema = result.get(30, TimeUnit.SECONDS);

            // The weighted types come as type/weight entries; collecting them into a map lets the
            // comparison ignore their order.
            Map<FieldType, Double> v = SqlColumnMapping.getWeightedTypes(schema.findField("v")).stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            assertEquals(Map.of(FieldType.STRING, 0.25, FieldType.NUMBER, 0.25, FieldType.OBJECT, 0.25, FieldType.ARRAY, 0.25), v);
            // _id holds only the ints 1 to 4, so NUMBER_INT is expected as the first weighted
            // type.
            assertEquals(FieldType.NUMBER_INT, SqlColumnMapping.getWeightedTypes(schema.findField("_id")).get(0).getKey());
            // v.a exists only because the third document nests {a: 1} under v, so the scan is
            // expected to descend into embedded documents.
            assertNotNull(schema.findField("v.a"));

            // the array flag of a target field built from the scan
            SourceField target = new SourceField("root");
            // Only one of four sampled values of v is an array, yet the target field built from
            // these weights is expected to be flagged as an array.
            assertTrue(target.addSourceField(Map.of("v", v), schema.findField("v")).isArray());
        }
    }
}
