/*
 * Each constant pairs the label for a column type with the FieldType that the column's values are
 * converted to. toString returns that label rather than the constant's identifier.
 */
package t3.utils.export;

import app.utils.document.FieldType;

/**
 * The type a CSV column is converted to on import.
 */
public enum CollationConverter {
    STRING("String", FieldType.STRING),
    INT32("Int32", FieldType.NUMBER_INT),
    INT64("Int64", FieldType.NUMBER_LONG),
    DOUBLE("Double", FieldType.NUMBER),
    DECIMAL128("Decimal128", FieldType.NUMBER_DECIMAL),
    BOOLEAN("Boolean", FieldType.BOOLEAN),
    DATE("Date", FieldType.DATE),
    OBJECT_ID("ObjectId", FieldType.OBJECT_ID),
    NULL("Null", FieldType.NULL);

    /**
     * This field is separate from Enum.name(); for example, INT32.name() still returns "INT32",
     * while this field holds "Int32".
     */
    public final String name;
    public final FieldType type;

    CollationConverter(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return name;
    }
}
