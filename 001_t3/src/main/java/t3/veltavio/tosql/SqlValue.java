package t3.veltavio.tosql;

import java.util.Date;

import com.google.common.base.Preconditions;

/**
 * A value together with the SQL type it is written as. The value is of the Java class the type
 * expects (String for TEXT and JSON, byte[] for BYTES and OBJECT_ID...) or null.
 */
public final class SqlValue {

    private final SqlType type;
    private final Object value;

    /**
     * The value's class is not checked against the type here; a mismatch surfaces only in accept,
     * as a ClassCastException.
     */
    public SqlValue(SqlType type, Object value) {
        Preconditions.checkNotNull(type);
        this.type = type;
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Calls the visitor method for this value's type. The value must not be null.
     */
    public <T> T accept(SqlValueVisitor<T> visitor) {
        // TEXT and JSON both hold a String but go to different visitor methods; keep this pairing
        // when adding types.
        switch (type) {
            case TEXT:
                return visitor.visitNString((String) value);
            case JSON:
                return visitor.visitString((String) value);
            case BOOL:
                return visitor.visitBoolean((Boolean) value);
            case BYTES:
                return visitor.visitBlob((byte[]) value);
            case OBJECT_ID:
                return visitor.visitBinary((byte[]) value);
            case TIMESTAMP:
                return visitor.visitDate((Date) value);
            case DOUBLE:
                // Numeric types accept any Number and narrow it here, e.g. a Long 3000000000
                // visited as INT32 wraps through intValue(). A null value throws in these cases.
                return visitor.visitDouble(((Number) value).doubleValue());
            case INT32:
                return visitor.visitInteger(((Number) value).intValue());
            case INT64:
                return visitor.visitLong(((Number) value).longValue());
            default:
                throw new IllegalArgumentException("Unhandled SQL type " + type);
        }
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
