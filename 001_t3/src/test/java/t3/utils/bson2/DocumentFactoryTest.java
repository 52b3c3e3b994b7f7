/*
 * Checks how DocumentFactory prints documents. The default form writes shell constructors, while
 * the mongoexport form writes indented relaxed extended JSON. formatValue prints single nodes.
 */
package t3.utils.bson2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.export.ExportFormat;

class DocumentFactoryTest {

    /**
     * One value of each kind the two formats treat differently: an ObjectId, a long, a date at the
     * epoch, and an array holding a quote character.
     */
    private static final Document DOC = new Document("_id", new ObjectId("5f0000000000000000000001"))
            .append("n", 5L).append("d", new Date(0)).append("a", Arrays.asList("x\"y"));

    @Test
    void shellFormatUsesShellConstructors() {
        // The zone is set so the epoch date prints as ISODate in UTC with milliseconds.
        DocumentFactory.setTimeZone("UTC");
        assertEquals("{ \"_id\" : ObjectId(\"5f0000000000000000000001\"), \"n\" : NumberLong(5),"
                + " \"d\" : ISODate(\"1970-01-01T00:00:00.000Z\"), \"a\" : [ \"x\\\"y\" ] }",
                new DocumentFactory().toJson(DOC));
    }

    @Test
    void mongoexportFormatUsesRelaxedJson() {
        // In this form the long prints as a bare 5, and the date prints as $date text without
        // milliseconds, with four-space indentation.
        assertEquals("{\n    \"_id\": {\"$oid\": \"5f0000000000000000000001\"},\n    \"n\": 5,"
                + "\n    \"d\": {\"$date\": \"1970-01-01T00:00:00Z\"},\n    \"a\": [\n        \"x\\\"y\"\n    ]\n}",
                new DocumentFactory(ExportFormat.JSON_MONGOEXPORT, true).toJson(DOC));
    }

    @Test
    void documentWithoutIdFormatsItsMissingIdAsNull() {
        app.utils.document.RootDocument doc = BsonConverter.toRootField(new Document("item", "pen").append("qty", 2));
        // A document built without _id gives an id node that formats as the text null.
        assertEquals("null", new DocumentFactory().formatValue(doc.getIdNode()));
    }
}
