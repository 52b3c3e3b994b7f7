package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.SqlValueVisitor;

/**
 * Writes Java values as MySQL literals. It expects non-null values, because
 * MysqlDialect.formatValue handles null first.
 */
class MysqlValueFormatter implements SqlValueVisitor {

   final MysqlDialect dialect;

   MysqlValueFormatter(MysqlDialect dialect) {
      this.dialect = dialect;
   }

   @Override
   public String quoteString(String clearText) {
      return dialect.quoteString(clearText);
   }

   @Override
   public String formatBoolean(Boolean value) {
      // Unboxing throws on a null Boolean.
      return value ? "TRUE" : "FALSE";
   }

   @Override
   public String formatBytes(byte[] value) {
      // Bytes and raw bytes share one form, the x'..' hex literal.
      return dialect.toHexLiteral(value);
   }

   @Override
   public String formatRawBytes(byte[] value) {
      return dialect.toHexLiteral(value);
   }

   @Override
   public String formatDate(Date value) {
      return "'" + MysqlDialect.formatTimestamp(value) + "'";
   }

   @Override
   public String formatDouble(Double value) {
      // Uses Java's text form. NaN or Infinity would appear as those words.
      return value + "";
   }

   @Override
   public String formatInteger(Integer value) {
      return value + "";
   }

   @Override
   public String formatString(String value) {
      return dialect.quoteString(value);
   }

   @Override
   public String formatLong(Long value) {
      return value + "";
   }

}
