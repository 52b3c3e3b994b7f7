/*
 * Exercises reading a unit's source collection: a limited read with ScanMode.LAST, and the sample
 * manager that loads source documents, applies target nodes' transformations and formats the
 * preview text. A shared in-memory MongoDB and a temporary home are registered as class-level
 * extensions. start() seeds src.people with two documents once, before any test runs.
 */
package t3.eldanex.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.MongoConnection;
import app.utils.document.FieldType;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.ExtractedNode;
import t3.eldanex.reschema.model.SourceField;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.export.ExportFormat;
import t3.utils.source.TaskHandle;
import testsupport.InMemoryMongo;
import testsupport.TempHome;

/** Reading the source of a unit: the schema scan's documents and the target pages' preview. */
class SamplePreviewTest {

    @RegisterExtension
    static final TempHome home = new TempHome();
    @RegisterExtension
    static final InMemoryMongo mongo = new InMemoryMongo();
    /**
     * Set in start() and shared by both tests; it needs the mongo extension to be running already.
     */
    static MongoConnection conn;

    @BeforeAll
    static void start() throws Exception {
        conn = mongo.connect();
        // Ann has two tags and Bob none, so unwinding tags is expected to yield exactly two
        // documents, both from Ann.
        conn.getDatabase("src").getCollection("people").insertMany(List.of(
                new Document("_id", 1).append("name", "Ann").append("tags", List.of("a", "b")),
                new Document("_id", 2).append("name", "Bob").append("tags", List.of())));
    }

    @Test
    void scanLastReadsNewestDocumentsFirst() {
        // LAST with a limit of 1 is expected to return only _id 2, the document inserted last;
        // each reader item is a pair whose second element is the document.
        TaskHandle reader = new CollectionSource(UUID.randomUUID(), "src", "people").queryLimited(conn, ScanMode.LAST, 1).createReader();
        assertEquals(2, ((Document) reader.next().getSecond()).get("_id"));
        assertFalse(reader.hasNext());
    }

    @Test
    void previewBuildsTargetDocumentsFromTheSamples() throws Exception {
        CollectionRef persons = new CollectionRef(UUID.randomUUID(), "dst", "persons");
        CollectionNode node = new CollectionNode(persons);
        // fullName reads the source path "name", so the persons preview holds one renamed field
        // per source document.
        node.addChild(new SourceField("fullName", FieldType.UNKNOWN, "name"));
        // The tags target shares the connection id of persons and writes to another collection of
        // the same database.
        CollectionRef tags = new CollectionRef(persons.getConnectionId(), "dst", "tags");
        ExtractedNode extracted = new ExtractedNode(tags);
        extracted.setUnwindPath("tags");
        extracted.setSourceArray(true);
        // An empty source path with the extracted flag makes tag take each unwound element itself,
        // giving {tag: "a"} and {tag: "b"}.
        SourceField tag = new SourceField("tag", FieldType.UNKNOWN, "");
        tag.setExtracted(true);
        extracted.addChild(tag);

        // The manager reads src.people on the persons connection; its message callback discards
        // messages.
        SampleManager samples = new SampleManager(conn, new CollectionSource(persons.getConnectionId(), "src", "people"), m -> { });
        try {
            // Samples are loaded before targets are registered and transformations applied, and
            // exporting a target comes last; each export passes the preview text to its callback.
            samples.loadSamples();
            samples.addTarget(persons);
            samples.addTarget(tags);
            node.getTransformations().forEach(samples::applyTransformation);
            extracted.getTransformations().forEach(samples::applyTransformation);
            CompletableFuture<String> text = new CompletableFuture<>();
            CompletableFuture<String> tagText = new CompletableFuture<>();
            samples.exportSamples(persons, t -> text.complete((String) t));
            samples.exportSamples(tags, t -> tagText.complete((String) t));

            // Documents are joined with ",\n"; Bob's empty tags array contributes nothing to the
            // tags preview.
            assertEquals(json(new Document("fullName", "Ann")) + ",\n" + json(new Document("fullName", "Bob")), text.get(10, TimeUnit.SECONDS));
            assertEquals(json(new Document("tag", "a")) + ",\n" + json(new Document("tag", "b")), tagText.get(10, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so the manager shuts down even when an assertion or timeout
            // fails.
            samples.stop();
        }
    }

    private static String json(Document d) {
        // Formats a document in Mongo shell JSON, the way the preview renders it, so the expected
        // strings match spacing and number format exactly.
        return new DocumentFactory().withFormat(ExportFormat.JSON_MONGO_SHELL).formatDocument(BsonConverter.toRootField(d)).text;
    }
}
