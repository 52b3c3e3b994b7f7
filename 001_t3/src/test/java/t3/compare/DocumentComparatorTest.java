/*
 * Checks DocumentComparator's per-field marks on converted BSON documents, its type-sensitive
 * option, and a whole-collection comparison through MongoComparison against the in-memory server.
 * compare gives true where it found a difference: for the first pair, and in the second test only
 * with the type-sensitive comparator.
 */
package t3.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.mongodb.MongoClient;

import app.utils.document.DiffStatus;
import app.utils.document.RootDocument;
import t3.compare.model.CompareFlags;
import t3.compare.model.ComparisonConfig;
import t3.compare.model.ComparisonResult;
import t3.compare.model.FieldSet;
import t3.compare.model.ObjectLocation;
import t3.utils.bson2.BsonConverter;
import testsupport.InMemoryMongo;

class DocumentComparatorTest {

    /**
     * An instance field, so each test method's new test instance has its own server object; only
     * the collection test uses it.
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();

    @Test
    void marksDifferingOneSidedAndIgnoredFields() {
        RootDocument left = BsonConverter.toRootField(new Document("_id", 1).append("name", "a").append("city", "X")
                .append("tags", List.of(1, 2, 3)).append("meta", new Document("at", 5)).append("onlyLeft", true));
        RootDocument right = BsonConverter.toRootField(new Document("_id", 1).append("name", "a").append("city", "Y")
                .append("tags", List.of(1, 2)).append("meta", new Document("at", 6)).append("onlyRight", 2));

        // meta is ignored, so its child meta.at is marked identical although its values are 5 and
        // 6. city, tags and the one-sided fields still make the result true.
        assertTrue(new DocumentComparator().compare(left, right, FieldSet.of("meta")));

        // A differing field gets a side-specific status on each side and points to its counterpart
        // on the other side.
        assertEquals(DiffStatus.DIFFERING_SOURCE_SIDE, left.findField("city").getMatchMode());
        assertEquals(DiffStatus.DIFFERING_TARGET_SIDE, right.findField("city").getMatchMode());
        assertSame(right.findField("city"), left.findField("city").getCounterpart());
        assertEquals(DiffStatus.IDENTICAL, left.findField("name").getMatchMode());
        assertEquals(DiffStatus.SOURCE_ONLY_SOURCE_SIDE, left.findField("onlyLeft").getMatchMode());
        assertEquals(DiffStatus.TARGET_ONLY_TARGET_SIDE, right.findField("onlyRight").getMatchMode());
        // tags, [1, 2, 3] against [1, 2], is marked as one field rather than element by element.
        assertEquals(DiffStatus.DIFFERING_SOURCE_SIDE, left.findField("tags").getMatchMode());
        assertEquals(DiffStatus.IDENTICAL, left.findField("meta.at").getMatchMode());
    }

    @Test
    void typeSensitiveComparisonTellsIntFromDouble() {
        Document source = new Document("_id", 1).append("n", 1);
        Document target = new Document("_id", 1).append("n", 1.0);

        // Comparing int 1 with double 1.0, only the comparator built with true reports a
        // difference.
        assertFalse(new DocumentComparator(false).compare(BsonConverter.toRootField(source), BsonConverter.toRootField(target)));
        assertTrue(new DocumentComparator(true).compare(BsonConverter.toRootField(source), BsonConverter.toRootField(target)));
    }

    @Test
    void collectionsMatchByAKeyLeftOutOfTheProjection() throws Exception {
        MongoClient client = mongo.connect().getMongoClient();
        client.getDatabase("db").getCollection("a").insertOne(new Document("_id", 1).append("sku", "p1").append("name", "pen"));
        client.getDatabase("db").getCollection("b").insertOne(new Document("_id", 1).append("sku", "p1").append("name", "pen"));
        // Both projections keep only name, yet the key field sku still pairs the two documents.
        // Source and target are read through the same client.
        ComparisonConfig config = new ComparisonConfig(new ObjectLocation("db", "a", "{}", "{name: 1}"),
                new ObjectLocation("db", "b", "{}", "{name: 1}"), FieldSet.of("sku"), CompareFlags.ALL_FIELDS, null, null, true);

        ComparisonResult result = new MongoComparison(null).run(config, client, client);

        // The result is one identical pair and no one-sided ids.
        assertEquals(1, result.getIdenticalCount());
        assertTrue(result.getSourceOnlyIds().isEmpty());
        assertTrue(result.getTargetOnlyIds().isEmpty());
    }
}
