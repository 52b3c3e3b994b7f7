/*
 * Checks CSV reading in two passes. The first parse samples raw rows so TypeInference can pick one
 * CollationConverter per column. The chosen types are then stored in the options, and a second
 * parse reads typed documents. The second test feeds CsvWriter output back in and expects the
 * original document.
 */
package t3.utils.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.bson2.BsonConverter;
import t3.utils.export.CollationConverter;
import t3.utils.export.StringContentSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.sink.format.CsvWriter;

class CsvExporterTest {

    @Test
    void readsCsvIntoTypedNestedDocuments() throws Exception {
        String csv = "name,age,address.city,active\nAnn,42,Oslo,true\nBob,,Rome,false\n";
        CsvExporter exporter = new CsvExporter(new StringContentSource(csv), new CsvOptions());
        exporter.parse();
        // readRows returns the raw cell strings of the data rows below the header.
        List<List<String>> sample = exporter.readRows(10);
        CollationConverter[] types = new CollationConverter[4];
        for (int c = 0; c < types.length; c++) {
            final int col = c;
            // Each column is inferred from all its sampled cells. Column age holds "42" and an
            // empty cell and still comes out INT32, so the empty cell does not decide the type.
            types[c] = TypeInference.inferType(sample.stream().map(r -> r.get(col)).toArray(String[]::new));
        }
        assertEquals(List.of(CollationConverter.STRING, CollationConverter.INT32, CollationConverter.STRING, CollationConverter.BOOLEAN),
                List.of(types));

        exporter.getOptions().columnTypes = types;
        // parse is called again so reading restarts at the first data row: the next assertion
        // expects Ann first, although readRows already consumed her row.
        exporter.parse();
        List<Document> docs = exporter.readDocuments(10).stream().map(BsonConverter::toDocument).toList();
        exporter.close();
        // The header address.city builds a nested document, "42" becomes an Integer and "true"
        // becomes a Boolean.
        assertEquals(new Document("name", "Ann").append("age", 42).append("address", new Document("city", "Oslo")).append("active", true),
                docs.get(0));
        // Bob's empty age cell gives a null value under a key that is kept, not a missing field.
        assertEquals(null, docs.get(1).get("age", Object.class));
        assertEquals(true, docs.get(1).containsKey("age"));
    }

    @Test
    void readsBackTheObjectIdsNumbersAndDatesTheCsvExportWrites() throws Exception {
        // The values cover an ObjectId, a long beyond the int range, a small long that must stay a
        // long, and Decimal128 special values including negative zero. They also cover a decimal
        // with a trailing zero, one in exponent form, and a date with milliseconds.
        Document written = new Document("_id", new ObjectId()).append("big", 9000000000L).append("small", 5L)
                .append("price", Decimal128.parse("1.10")).append("at", new Date(1709288430123L))
                .append("nan", Decimal128.NaN).append("low", Decimal128.NEGATIVE_INFINITY).append("high", Decimal128.POSITIVE_INFINITY)
                .append("zero", Decimal128.NEGATIVE_ZERO).append("k", Decimal128.parse("1E+3"));
        CsvOptions exportOptions = new CsvOptions();
        // Listing every key in order makes each field its own column.
        exportOptions.fields = List.copyOf(written.keySet());
        CsvWriter writer = new CsvWriter(exportOptions);
        StringBuilder csv = new StringBuilder();
        writer.open(csv);
        writer.write(BsonConverter.toRootField(written));
        writer.close();

        CsvExporter exporter = new CsvExporter(new StringContentSource(csv.toString()), new CsvOptions());
        exporter.parse();
        // There is only one data row, so each column's type is inferred from its single cell.
        exporter.getOptions().columnTypes = exporter.readRows(1).get(0).stream()
                .map(cell -> TypeInference.inferType(new String[] {cell})).toArray(CollationConverter[]::new);
        exporter.parse();
        // Equality needs every value back with the same Java type and bits. For example, 5 must
        // return as a Long, and since Decimal128 equality compares bits, 1.10 must keep its
        // trailing zero and 1E+3 its exponent.
        assertEquals(written, BsonConverter.toDocument(exporter.readDocuments(1).get(0)));
        exporter.close();
    }
}
