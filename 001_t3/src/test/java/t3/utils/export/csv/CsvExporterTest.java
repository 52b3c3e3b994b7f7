package t3.utils.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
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
        List<List<String>> sample = exporter.readRows(10);
        CollationConverter[] types = new CollationConverter[4];
        for (int c = 0; c < types.length; c++) {
            final int col = c;
            types[c] = TypeInference.inferType(sample.stream().map(r -> r.get(col)).toArray(String[]::new));
        }
        assertEquals(List.of(CollationConverter.STRING, CollationConverter.INT32, CollationConverter.STRING, CollationConverter.BOOLEAN),
                List.of(types));

        exporter.getOptions().columnTypes = types;
        exporter.parse();
        List<Document> docs = exporter.readDocuments(10).stream().map(BsonConverter::toDocument).toList();
        exporter.close();
        assertEquals(new Document("name", "Ann").append("age", 42).append("address", new Document("city", "Oslo")).append("active", true),
                docs.get(0));
        assertEquals(null, docs.get(1).get("age", Object.class));
        assertEquals(true, docs.get(1).containsKey("age"));
    }

    @Test
    void readsBackTheObjectIdsTheCsvExportWrites() throws Exception {
        ObjectId id = new ObjectId();
        CsvOptions exportOptions = new CsvOptions();
        exportOptions.fields = List.of("_id");
        CsvWriter writer = new CsvWriter(exportOptions);
        StringBuilder csv = new StringBuilder();
        writer.open(csv);
        writer.write(BsonConverter.toRootField(new Document("_id", id)));
        writer.close();

        CsvExporter exporter = new CsvExporter(new StringContentSource(csv.toString()), new CsvOptions());
        exporter.parse();
        exporter.getOptions().columnTypes = new CollationConverter[] {TypeInference.inferType(new String[] {exporter.readRows(1).get(0).get(0)})};
        exporter.parse();
        assertEquals(id, BsonConverter.toDocument(exporter.readDocuments(1).get(0)).get("_id"));
        exporter.close();
    }
}
