/*
 * Turns each kind of SqlValue into PostgreSQL literal text for SqlStatementBuilder.bind, reusing
 * the generator's string escaping and hex encoding. Null values never reach it, because
 * toSqlLiteral returns NULL first.
 */
package t3.veltavio.dialect;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;

import t3.veltavio.tosql.SqlValueVisitor;

/**
 * Transforms a {@link t3.veltavio.tosql.SqlValue} to a literal string.
 *
 * @see t3.veltavio.tosql.SqlValue#accept
 */
class SqlLiteralVisitor implements SqlValueVisitor<String> {

    final PostgreSqlGenerator postgre;

    SqlLiteralVisitor(PostgreSqlGenerator postgre) {
        this.postgre = postgre;
    }

    @Override
    public String visitString(String value) {
        // Quotes go through escapeStringLiteral, so O'Brien becomes 'O''Brien'.
        return postgre.escapeStringLiteral(value);
    }

    @Override
    public String visitBoolean(Boolean value) {
        return value ? "true" : "false";
    }

    @Override
    public String visitBlob(byte[] value) {
        // Bytes 0x0A and 0xFF give E'\\x0AFF'.
        return postgre.toHexLiteral(value);
    }

    @Override
    public String visitBinary(byte[] value) {
        // The 12 given bytes are placed after four zero bytes to form the 16 bytes of a UUID.
        byte[] newValue = new byte[16];
        // An input shorter than 12 bytes throws IndexOutOfBoundsException, and any bytes after the
        // twelfth are ignored.
        System.arraycopy(value, 0, newValue, 4, 12);
        ByteBuffer bb = ByteBuffer.wrap(newValue);
        // ByteBuffer reads big-endian. Twelve 0x01 bytes therefore give
        // 00000000-0101-0101-0101-010101010101.
        long high = bb.getLong();
        long low = bb.getLong();
        return "'" + new UUID(high, low) + "'";
    }

    @Override
    public String visitDate(Date value) {
        // Written in UTC with milliseconds and no zone suffix, using the pattern
        // yyyy-MM-dd'T'HH:mm:ss.SSS.
        return "'" + PostgreSqlGenerator.formatTimestamp(value) + "'";
    }

    @Override
    public String visitDouble(Double value) {
        // Uses Double.toString, so large values come out in exponent form, for example 1.0E10.
        return "" + value;
    }

    @Override
    public String visitInteger(Integer value) {
        return "" + value;
    }

    @Override
    public String visitNString(String value) {
        return postgre.escapeStringLiteral(value);
    }

    @Override
    public String visitLong(Long value) {
        return "" + value;
    }
}
