/*
 * Builds AnalysisModel instances from hand-made documents and checks what they report. The checks
 * cover how often each field is present, how often each type occurs, the paths given to nested
 * fields and array positions, and the node and field counts. They also save a model to disk and
 * load it again. The probabilities asserted are derived by hand from the four documents in
 * analyse().
 */
package t3.analysis.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.FieldType;
import t3.analysis.AnalysisRoot;
import t3.analysis.SampleMode;

class AnalysisModelTest {

    /**
     * Four documents: "name" appears in three of them (two strings and one int), "address" in two
     * with "zip" in one of those, and "tags" in two, as ["t", 1] and ["u"].
     */
    private static AnalysisModel analyse() {
        AnalysisModel model = new AnalysisModel(new AnalysisRoot("shop", "orders", false), new Document(), null,
                SampleMode.ALL_DOCS, 0, false);
        model.addDocument(new Document("name", "a").append("address", new Document("city", "X")).append("tags", Arrays.asList("t", 1)));
        model.addDocument(new Document("name", 5).append("address", new Document("city", "Y").append("zip", "1")));
        model.addDocument(new Document("name", "c").append("tags", Arrays.asList("u")));
        model.addDocument(new Document("other", true));
        return model;
    }

    @Test
    void analysisCountsFieldsAndTypes() {
        AnalysisModel model = analyse();
        assertEquals(4, model.getProcessedCount());

        AnalysisField name = model.root.getObjectField().getField("name");
        // "name" is in 3 of 4 documents (0.75); strings are 2 of its 3 occurrences (2/3); the int
        // appears in 1 of 4 documents (0.25).
        assertEquals(0.75, name.getPresenceProbability(), 1e-9);
        assertEquals(2.0 / 3, name.getElement(FieldType.STRING).getProbability(), 1e-9);
        assertEquals(0.25, name.getElement(FieldType.NUMBER_INT).getDocumentProbability(), 1e-9);

        AnalysisField zip = model.root.getObjectField().getField("address").getObjectField().getField("zip");
        assertEquals("address.zip", zip.getPath());
        // Presence counts only the two documents that have "address", so "zip" is present in 1 of
        // 2 (0.5), which is 1 of all 4 documents (0.25).
        assertEquals(0.5, zip.getPresenceProbability(), 1e-9);
        assertEquals(0.25, zip.getDocumentProbability(), 1e-9);

        ArrayField tags = (ArrayField) model.root.getObjectField().getField("tags").getElement(FieldType.ARRAY);
        AnalysisField second = tags.getArrayElements().get(1);
        assertTrue(second.isArrayElement());
        assertEquals("tags.1", second.getPath());
        // A second position exists only in ["t", 1], so it is present in 1 of the 2 arrays; the
        // element type has two entries because the elements are strings and an int.
        assertEquals(0.5, second.getPresenceProbability(), 1e-9);
        assertEquals(2, tags.getElementType().getElements().size());
    }

    @Test
    void countsIncludeArrayPositionsAndTheFieldsInThem() {
        AnalysisModel model = new AnalysisModel(new AnalysisRoot("shop", "orders", false), new Document(), null,
                SampleMode.ALL_DOCS, 0, false);
        model.addDocument(new Document("items", Arrays.asList(new Document("sku", "a"), new Document("sku", "b").append("qty", 2))));

        // items, [1], [1].sku, [2], [2].sku, [2].qty; the positions are not fields
        assertEquals(6, model.getNodeCount());
        // Of the six nodes, the fields are items, both sku and qty, which makes four.
        assertEquals(4, model.getFieldCount());
    }

    @Test
    void savedResultLoadsAgain(@TempDir Path dir) throws Exception {
        AnalysisModel model = analyse();
        model.root.getObjectField().getField("name").setComment("customer name");
        String file = dir.resolve("orders.3tse").toString();
        // The file must be non-empty, and loading it must restore the document count, a user-set
        // comment and a computed probability.
        model.saveTo(file);
        assertTrue(Files.size(dir.resolve("orders.3tse")) > 0);

        AnalysisModel loaded = AnalysisModel.load(file);
        assertEquals(4, loaded.getProcessedCount());
        assertEquals("customer name", loaded.root.getObjectField().getField("name").getComment());
        assertEquals(0.75, loaded.root.getObjectField().getField("name").getPresenceProbability(), 1e-9);
    }
}
