package t3.veltavio.tosql;

import java.util.Date;

/**
 * Visits the Java value held by a {@link SqlValue}, chosen by its SQL type. Values are never null
 * here: callers write NULL before visiting.
 */
public interface SqlValueVisitor<T> {

    /** JSON text. */
    T visitString(String value);

    T visitBoolean(Boolean value);

    /** Binary data. */
    T visitBlob(byte[] value);

    /** The 12 bytes of an ObjectId. */
    T visitBinary(byte[] value);

    T visitDate(Date value);

    /**
     * DOUBLE values arrive here already converted through doubleValue().
     */
    T visitDouble(Double value);

    /**
     * Receives intValue() of the value, which wraps outside int range.
     */
    T visitInteger(Integer value);

    /** Text. */
    T visitNString(String value);

    T visitLong(Long value);
}
