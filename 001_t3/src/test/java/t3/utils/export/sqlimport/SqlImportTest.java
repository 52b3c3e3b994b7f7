/*
 * Imports a PostgreSQL table into MongoDB the way the import tab does. It reads the table's
 * columns into ColumnRows and edits them, then wraps them in ImportFieldAdapters on an
 * ExportContext. A TransferRunner then moves rows from an SqlQuerySource into a
 * CollectionDocumentExporter. The first test checks key mapping, dotted field names, an excluded
 * column and skipped nulls. The second sets a column to a type its value cannot convert to and
 * checks that the abort policy names that column in the error.
 */
package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import app.utils.connman.MongoConnection;
import app.utils.connman.LazyConnection;
import app.utils.document.FieldType;
import app.veltavio.SchemaUtils;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.export.importunit.ExportContext;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.export.strategy.BadFieldPolicy;
import t3.utils.export.strategy.RowProcessor;
import t3.utils.source.SqlQuerySource;
import t3.utils.transfer.job.TransferRunner;
import t3.veltavio.connection.SqlConnection;
import testsupport.Postgres;
import testsupport.InMemoryMongo;
import testsupport.Transfers;

/** Import from SQL: a table of a PostgreSQL database imported into a collection. */
class SqlImportTest {

    @Test
    void tableIsImportedIntoCollection() throws Exception {
        try (Postgres postgres = new Postgres("sqlimport"); InMemoryMongo mongo = new InMemoryMongo();
                Connection jdbc = postgres.open()) {
            jdbc.createStatement().execute("CREATE TABLE orders (id INT PRIMARY KEY, total NUMERIC(10,2),"
                    + " created TIMESTAMP, note VARCHAR(200), shipped DATE)");
            // Row 2 has a NULL note and shipped, so under the SKIP null strategy those fields are
            // absent from its document. The created column holds NOW() but is excluded below, so
            // no expected value depends on the clock.
            jdbc.createStatement().execute("INSERT INTO orders VALUES (1, 12.50, NOW(), 'gift', '2024-01-02'), (2, 3, NOW(), NULL, NULL)");
            MongoConnection conn = mongo.connect();
            SqlConnection source = postgres.settings();

            // the columns as the import tab reads them from the table and the user edits them
            List<ColumnRow> rows = columnsOf(source, "orders");
            // Rows follow the table's column order: index 0 is id, 1 is total and 2 is created.
            // Mapping id to _id lets the results be sorted and compared by the source key.
            rows.get(0).setFieldName("_id");
            // A dotted name nests the value, so total becomes the total field of an order
            // subdocument.
            rows.get(1).setFieldName("order.total");
            ((SqlColumnRow) rows.get(2)).setIncluded(false);
            ExportContext unit = new ExportContext();
            unit.setSourceSchema("public");
            unit.setSourceTable("orders");
            // Only included columns become field specs, which is why created does not appear in
            // the documents.
            unit.setFieldSpecs(rows.stream().filter(ColumnRow::isIncluded)
                    .map(col -> new ImportFieldAdapter(null, col)).collect(Collectors.toList()));
            // With SKIP, a null column adds no field at all rather than a field holding null.
            unit.getRowToDocumentOptions().setNullSqlFieldStrategy(RowProcessor.SKIP);
            unit.setTargetDatabase("shop");
            unit.setTargetCollection("orders");

            Transfers.runWithoutError(importRunner(source, conn, unit));

            List<Document> docs = conn.getDatabase("shop").getCollection("orders").find()
                    .sort(new Document("_id", 1)).into(new ArrayList<>());
            // NUMERIC(10,2) arrives as Decimal128 keeping its scale of two, so the total 3 is
            // expected as 3.00. The DATE column is expected as a Date at midnight UTC of that day.
            assertEquals(List.of(
                    new Document("_id", 1).append("order", new Document("total", new Decimal128(new BigDecimal("12.50"))))
                            .append("note", "gift").append("shipped", Date.from(Instant.parse("2024-01-02T00:00:00Z"))),
                    new Document("_id", 2).append("order", new Document("total", new Decimal128(new BigDecimal("3.00"))))),
                    docs);
        }
    }

    @Test
    void abortOnABadValueReportsTheColumn() throws Exception {
        try (Postgres postgres = new Postgres("sqlimportabort"); InMemoryMongo mongo = new InMemoryMongo();
                Connection jdbc = postgres.open()) {
            jdbc.createStatement().execute("CREATE TABLE items (id INT PRIMARY KEY, code VARCHAR(10))");
            jdbc.createStatement().execute("INSERT INTO items VALUES (1, 'x7')");
            MongoConnection conn = mongo.connect();
            SqlConnection source = postgres.settings();

            List<ColumnRow> rows = columnsOf(source, "items");
            rows.get(0).setFieldName("_id");
            // The value 'x7' cannot become an int, so the code column is where conversion fails.
            rows.get(1).setMongoType(FieldType.NUMBER_INT);
            ExportContext unit = new ExportContext();
            unit.setSourceSchema("public");
            unit.setSourceTable("items");
            unit.setFieldSpecs(rows.stream().map(col -> new ImportFieldAdapter(null, col)).collect(Collectors.toList()));
            // ABORT stops the transfer at the first bad value. The resulting error is read back
            // through Transfers.errorOf rather than thrown into this method.
            unit.getRowToDocumentOptions().setBadFieldStrategy(BadFieldPolicy.ABORT);
            unit.setTargetDatabase("shop");
            unit.setTargetCollection("items");

            Throwable error = Transfers.errorOf(importRunner(source, conn, unit));

            // The message must name the column. String.valueOf(error) prints the error, or null,
            // as the failure message.
            assertTrue(error != null && error.getMessage().contains("Column 'code' cannot be converted"),
                    String.valueOf(error));
        }
    }

    /** The table's columns as the import tab reads them. */
    private static List<ColumnRow> columnsOf(SqlConnection source, String table) throws Exception {
        // Metadata is read on a connection of its own, which try-with-resources closes once the
        // column list is built.
        try (t3.veltavio.jdbc.SqlConnection sql = source.openConnection()) {
            // The catalog is null and the schema is public. The rows come from the table
            // definition through ColumnModel, as the tab builds them.
            return ColumnModel.fromTable(SchemaUtils.getSingleTableMetadata(sql, null, "public", table).getDefinition()).getColumns();
        }
    }

    /** The unit's transfer from its table into its collection, as ExportContext.runImport joins them. */
    private static TransferRunner importRunner(SqlConnection source, MongoConnection conn, ExportContext unit) {
        // Field specs and the null and bad-value options go to the source side. The insertion mode
        // and the target database and collection go to the exporter.
        return new TransferRunner(
                new SqlQuerySource(new LazyConnection(source), unit.getSourceCatalog(), unit.getSourceSchema(),
                        unit.getSourceTable(), unit.getFieldSpecs(), unit.getRowToDocumentOptions()),
                new CollectionDocumentExporter(ConnectionHandles.toHandle(conn), unit.getTargetDatabase(),
                        unit.getTargetCollection(), unit.getInsertionMode()));
    }
}
