/*
 * Visitor that renders each kind of SqlValue as a SQL Server literal. Each visit method forwards
 * to a format method and returns a String, and string escaping, hex encoding and date formatting
 * are handed to SqlServerDialect.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.SqlValueVisitor;

class SqlServerValueFormatter implements SqlValueVisitor {

    final SqlServerDialect generator;

    SqlServerValueFormatter(
            SqlServerDialect generator
    ) {
        this.generator = generator;
    }

    public String formatNString(String val) {
        return "N" + generator.escapeStringLiteral(val);
    }

    public String formatBoolean(Boolean val) {
        // Booleans become the numeric literals 1 and 0; a null Boolean throws NullPointerException
        // on unboxing.
        return val ? "1" : "0";
    }

    public String formatBlob(byte[] val) {
        // Blob and binary values both render as 0x-prefixed uppercase hex through the same helper.
        return generator.formatBinary(val);
    }

    public String formatBinary(byte[] val) {
        return generator.formatBinary(val);
    }

    public String formatDate(Date val) {
        // The UTC date-time is quoted, giving '1970-01-01T00:00:00.000' for the epoch.
        return "'" + SqlServerDialect.formatDateTime(val) + "'";
    }

    public String formatDouble(Double val) {
        return "" + val;
    }

    public String formatInteger(Integer val) {
        return "" + val;
    }

    public String formatUnicodeString(String val) {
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
        return formatUnicodeString(val);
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
        // Plain strings also get the N prefix, so visitString and visitNString produce the same
        // literal: abc becomes N'abc'.
        return formatNString(val);
    }
}
