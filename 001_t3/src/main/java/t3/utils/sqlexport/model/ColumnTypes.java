package t3.utils.sqlexport.model;

import app.utils.document.FieldType;

/**
 * The scalar kinds of field values.
 */
public final class ColumnTypes {

    public static final ColumnType STRING = new ColumnType("String", FieldType.STRING);
    public static final ColumnType INT = new ColumnType("Int32", FieldType.NUMBER_INT);
    public static final ColumnType LONG = new ColumnType("Int64", FieldType.NUMBER_LONG);
    public static final ColumnType DOUBLE = new ColumnType("Double", FieldType.NUMBER);
    public static final ColumnType DECIMAL = new ColumnType("Decimal128", FieldType.NUMBER_DECIMAL);
    public static final ColumnType DATE = new ColumnType("Date", FieldType.DATE);
    public static final ColumnType OBJECT_ID = new ColumnType("ObjectId", FieldType.OBJECT_ID);
    public static final ColumnType BOOLEAN = new ColumnType("Boolean", FieldType.BOOLEAN);
    /** Any other value (binary, regular expression, null...). */
    public static final ColumnType ANY = new ColumnType("Any", FieldType.UNKNOWN);

    /** The type a new field starts with. */
    public static final ColumnType DEFAULT = STRING;
    /** The type assumed when none was detected. */
    public static final ColumnType DEFAULT_TYPE = DEFAULT;

    private ColumnTypes() {
    }
}
