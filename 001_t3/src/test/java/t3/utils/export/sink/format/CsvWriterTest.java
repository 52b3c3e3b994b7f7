/*
 * Checks that the CSV writer, opened on a StringBuilder, writes a header from options.fields and
 * then each document's values in that field order, not in the document's own key order.
 */
package t3.utils.export.sink.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.bson2.BsonConverter;
import t3.utils.export.formatoptions.CsvOptions;

class CsvWriterTest {

    @Test
    void writesHeaderAndSelectedFieldsInOrder() throws Exception {
        CsvOptions options = new CsvOptions();
        options.fields = List.of("name", "age", "missing");
        // Set so that each record ends in a plain "\n", which the expected string relies on.
        options.unixLineEndings = true;
        CsvWriter writer = new CsvWriter(options);
        StringBuilder out = new StringBuilder();
        writer.open(out);
        // The comma in "Ann, B" forces quoting, and the absent "missing" field gives an empty last
        // cell.
        writer.write(BsonConverter.toRootField(new Document("age", 42).append("name", "Ann, B")));
        writer.close();
        assertEquals("name,age,missing\n\"Ann, B\",42,\n", out.toString());
    }
}
