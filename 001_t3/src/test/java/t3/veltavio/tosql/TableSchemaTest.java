/*
 * Checks that a TableSchema built from a column list keeps a ForeignKey subtype with its reference
 * and the auto-increment flag.
 */
package t3.veltavio.tosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TableSchemaTest {

    /** A schema built from a column list keeps each foreign key's reference and an auto-increment key. */
    @Test
    void schemaFromColumnsKeepsForeignKeys() {
        // setAutoIncrement returns the column, which allows the chained declaration.
        SqlColumn id = new SqlColumn("id", SqlType.INT64).setAutoIncrement(true);
        ForeignKey customer = new ForeignKey("customer_id", SqlType.INT64, "customers", "id", "fk_orders_customers");
        TableSchema orders = new TableSchema("orders", Arrays.asList(id, customer));
        // assertInstanceOf returns the cast column and fails if the schema kept only a plain
        // SqlColumn.
        ForeignKey copy = assertInstanceOf(ForeignKey.class, orders.getColumn(1));
        // Comparing as a list reports all three reference values together in one failure.
        assertEquals(Arrays.asList("customers", "id", "fk_orders_customers"),
                Arrays.asList(copy.getReferencedTable(), copy.getReferencedColumn(), copy.getConstraintName()));
        assertTrue(orders.getColumn(0).isAutoIncrement());
    }
}
