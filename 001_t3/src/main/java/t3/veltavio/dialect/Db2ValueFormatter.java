/*
 * Visitor that renders each kind of SqlValue as Db2 literal text. Each visit method forwards to
 * its matching format method, and string escaping, byte formatting and date formatting are handed
 * to Db2Dialect.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.SqlValueVisitor;

class Db2ValueFormatter implements SqlValueVisitor {
    final Db2Dialect generator;

    Db2ValueFormatter(Db2Dialect generator) {
        this.generator = generator;
    }

    public String formatString(String val) {
        return generator.escapeStringLiteral(val);
    }

    public String formatBoolean(Boolean val) {
        // Booleans are written as the words true and false; a null Boolean throws
        // NullPointerException on unboxing.
        return val ? "true" : "false";
    }

    public String formatBlob(byte[] val) {
        return generator.formatBlob(val);
    }

    public String formatBinary(byte[] val) {
        // Binary values go through the same formatBlob helper as blobs, so both kinds produce
        // identical text.
        return generator.formatBlob(val);
    }

    public String formatDate(Date val) {
        // The formatted date-time is wrapped in single quotes to make it a string literal.
        return "'" + Db2Dialect.formatDateTime(val) + "'";
    }

    public String formatDouble(Double val) {
        return "" + val;
    }

    public String formatInteger(Integer val) {
        return "" + val;
    }

    public String formatNString(String val) {
        // Unlike plain strings, national strings get an N in front of the quoted literal, so abc
        // becomes N'abc'.
        return "N" + generator.escapeStringLiteral(val);
    }

    public String formatLong(Long val) {
        return "" + val;
    }

    @Override
    public Object visitLong(Long val) {
        return formatLong(val);
    }

    @Override
    public Object visitNString(String val) {
        return formatNString(val);
    }

    @Override
    public Object visitInteger(Integer val) {
        return formatInteger(val);
    }

    @Override
    public Object visitDouble(Double val) {
        return formatDouble(val);
    }

    @Override
    public Object visitDate(Date val) {
        return formatDate(val);
    }

    @Override
    public Object visitBinary(byte[] val) {
        return formatBinary(val);
    }

    @Override
    public Object visitBlob(byte[] val) {
        return formatBlob(val);
    }

    @Override
    public Object visitBoolean(Boolean val) {
        return formatBoolean(val);
    }

    @Override
    public Object visitString(String val) {
        return formatString(val);
    }
}
