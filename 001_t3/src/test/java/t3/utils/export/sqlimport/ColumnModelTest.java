/*
 * Builds a four-column table and reads it through ColumnModel twice. A plain read names each row
 * after its column, maps the JDBC type to a document field type and includes every row. A read
 * given saved ImportFieldAdapter entries takes the names and types from those entries and includes
 * only their columns.
 */
package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.veltavio.schema.JdbcType;
import t3.veltavio.schema.Table;

/** SQL import: the columns of the source table become document fields, and saved choices are kept. */
class ColumnModelTest {

    /**
     * Each call builds a new Table, so the second read in a test starts from a table that no
     * earlier edit has touched.
     */
    private static Table table() {
        Table table = new Table("orders");
        table.addColumn("id", JdbcType.INTEGER, "int4", 10);
        table.addColumn("total", JdbcType.NUMERIC, "numeric", 10);
        table.addColumn("created", JdbcType.TIMESTAMP, "timestamp", 0);
        table.addColumn("note", JdbcType.VARCHAR, "varchar", 200);
        return table;
    }

    @Test
    void everyColumnBecomesAFieldOfItsType() {
        List<ColumnRow> rows = ColumnModel.fromTable(table()).getColumns();

        assertEquals(List.of("id", "total", "created", "note"),
                rows.stream().map(ColumnRow::getFieldName).collect(Collectors.toList()));
        // The mapping shown here is INTEGER to NUMBER_INT, NUMERIC to NUMBER_DECIMAL, TIMESTAMP to
        // DATE and VARCHAR to STRING.
        assertEquals(List.of(FieldType.NUMBER_INT, FieldType.NUMBER_DECIMAL, FieldType.DATE, FieldType.STRING),
                rows.stream().map(ColumnRow::getMongoType).collect(Collectors.toList()));
        assertTrue(rows.stream().allMatch(ColumnRow::isIncluded));
    }

    @Test
    void savedFieldsAreAppliedWhenTheTableIsReadAgain() {
        ColumnModel first = ColumnModel.fromTable(table());
        ColumnRow total = first.getColumns().get(1);
        // Both the name and the type are changed, so the reload has to take each of them from the
        // saved entry and not from the table.
        total.setFieldName("amount");
        total.setMongoType(FieldType.NUMBER);
        // what the tab stores in the import unit: the included rows
        List<ImportFieldAdapter> saved = List.of(new ImportFieldAdapter(null, first.getColumns().get(0)),
                new ImportFieldAdapter(null, total));

        List<ColumnRow> rows = ColumnModel.fromTable(table(), saved).getColumns();

        assertEquals("amount", rows.get(1).getFieldName());
        assertEquals("total", rows.get(1).getColumnName());
        assertEquals(FieldType.NUMBER, rows.get(1).getMongoType());
        assertTrue(rows.get(0).isIncluded() && rows.get(1).isIncluded());
        // "created" was not among the saved entries, so it comes back excluded but still carries
        // its DATE type from the table.
        assertFalse(rows.get(2).isIncluded());
        assertEquals(FieldType.DATE, rows.get(2).getMongoType());
    }
}
