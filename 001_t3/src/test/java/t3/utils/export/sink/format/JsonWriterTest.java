/*
 * Checks the mongoexport-style JSON writer with exportAsArray set: the output is an opening
 * bracket line, each document on one compact line with a comma between documents, and a closing
 * bracket line.
 */
package t3.utils.export.sink.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.bson2.BsonConverter;
import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonFormatOptions;

class JsonWriterTest {

    @Test
    void writesDocumentsAsJsonArray() throws Exception {
        JsonFormatOptions options = new JsonFormatOptions(ExportFormat.JSON_MONGOEXPORT);
        options.exportAsArray = true;
        JsonWriter writer = new JsonWriter(options);
        StringBuilder out = new StringBuilder();
        writer.open(out);
        writer.write(BsonConverter.toRootField(new Document("a", 1).append("n", true)));
        writer.write(BsonConverter.toRootField(new Document("b", "x")));
        // The closing bracket and its newline only appear once close is called, so the assertion
        // has to come after it.
        writer.close();
        assertEquals("[\n{ \"a\": 1, \"n\": true },\n{ \"b\": \"x\" }\n]\n", out.toString());
    }
}
