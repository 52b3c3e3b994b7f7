/*
 * Converts text, bytes and decimals from source columns into typed values for a chosen field type,
 * and checks which inputs a converter refuses.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;

class ValueConverterTest {

    @Test
    void textColumnBecomesInt32() {
        assertEquals(42, ValueConverter.forType(FieldType.NUMBER_INT).convertString("42"));
        // 12.5 has a fraction, so it cannot become a 32-bit integer.
        assertThrows(UnsupportedConversionException.class,
                () -> ValueConverter.forType(FieldType.NUMBER_INT).convertString("12.5"));
    }

    @Test
    void jsonColumnBecomesDocument() {
        Object value = ValueConverter.forType(FieldType.OBJECT).convertString("{\"a\": 1, \"b\": [true]}");
        // The JSON object comes back as a map keyed by field name.
        assertEquals(1, ((Map<?, ?>) value).get("a"));
        // This JSON is malformed, cut off right after the key.
        assertThrows(ConversionException.class, () -> ValueConverter.forType(FieldType.OBJECT).convertString("{a"));
    }

    @Test
    void binaryColumnBecomesObjectId() {
        ObjectId id = new ObjectId();
        // The 12 raw bytes of an ObjectId convert back into an equal id.
        assertEquals(id, ValueConverter.forType(FieldType.OBJECT_ID).convertBytes(id.toByteArray()));
    }

    @Test
    void zeroDecimalColumnBecomesFalse() {
        // Zero with a scale of 2 still counts as false.
        assertEquals(false, ValueConverter.forType(FieldType.BOOLEAN).convertDecimal(new BigDecimal("0.00")));
    }
}
