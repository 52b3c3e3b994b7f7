/*
 * Checks how SqlValueConverter turns MongoDB values into the value for a SQL column type. It
 * changes a value's form to fit the type, and a value the type cannot hold exactly becomes null
 * instead of being rounded or cut.
 */
package t3.veltavio.tosql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/** Export to SQL: MongoDB values written into columns of the mapped SQL type. */
class SqlValueConverterTest {

    /**
     * convert returns a wrapper, and only the value inside it is compared.
     */
    private static Object convert(SqlType type, Object value) {
        return SqlValueConverter.convert(type, value).getValue();
    }

    @Test
    void valuesBecomeTheColumnsType() {
        ObjectId id = new ObjectId("5f1d7a2b3c4d5e6f7a8b9c0d");
        assertEquals("5f1d7a2b3c4d5e6f7a8b9c0d", convert(SqlType.TEXT, id));
        assertArrayEquals(id.toByteArray(), (byte[]) convert(SqlType.OBJECT_ID, id.toHexString()));
        assertEquals("{\"a\": 1, \"b\": [true, \"x\"]}",
                convert(SqlType.JSON, new Document("a", 1).append("b", Arrays.asList(true, "x"))));
        assertEquals("[1, 2]", convert(SqlType.TEXT, Arrays.asList(1, 2)));
        assertEquals(2.5, convert(SqlType.DOUBLE, Decimal128.parse("2.5")));
        // 12.0 is a whole number, so it becomes 12L, while the 1.5 further down gives null.
        assertEquals(12L, convert(SqlType.INT64, 12.0));
        assertEquals(7, convert(SqlType.INT32, " 7"));
        // An ObjectId holds its creation time in seconds, so the TIMESTAMP value is a Date of
        // those seconds times 1000.
        assertEquals(new Date(id.getTimestamp() * 1000L), convert(SqlType.TIMESTAMP, id));
        assertEquals(true, convert(SqlType.BOOL, 3));
    }

    @Test
    void valuesTheColumnCannotHoldBecomeNull() {
        // 3,000,000,000 is above the INT32 maximum of 2,147,483,647.
        assertNull(convert(SqlType.INT32, 3_000_000_000L));
        assertNull(convert(SqlType.INT64, 1.5));
        assertNull(convert(SqlType.INT64, Decimal128.parse("1.25")));
        assertNull(convert(SqlType.DOUBLE, "abc"));
        assertNull(convert(SqlType.OBJECT_ID, "not an id"));
        assertNull(convert(SqlType.TIMESTAMP, "2020-01-01"));
        assertNull(convert(SqlType.BOOL, "yes"));
    }
}
