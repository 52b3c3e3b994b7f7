/*
 * Turns each kind of non-null SqlValue into MySQL literal text for MysqlDialect.toSqlLiteral,
 * reusing the dialect's string escaping, hex encoding and UTC timestamp format.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.SqlValueVisitor;

class MysqlValueFormatter implements SqlValueVisitor {

   final MysqlDialect dialect;

   MysqlValueFormatter(MysqlDialect dialect) {
      this.dialect = dialect;
   }

   @Override
   public String visitString(String clearText) {
      return dialect.escapeStringLiteral(clearText);
   }

   @Override
   public String visitBoolean(Boolean value) {
      // Booleans become the keywords TRUE and FALSE.
      return value ? "TRUE" : "FALSE";
   }

   @Override
   public String visitBlob(byte[] value) {
      return dialect.toHexLiteral(value);
   }

   @Override
   public String visitBinary(byte[] value) {
      return dialect.toHexLiteral(value);
   }

   @Override
   public String visitDate(Date value) {
      // formatTimestamp returns bare text, so the single quotes are added here.
      return "'" + MysqlDialect.formatTimestamp(value) + "'";
   }

   @Override
   public String visitDouble(Double value) {
      // Numbers use Java's own text form, so 1.5 gives 1.5 and 1e20 gives 1.0E20.
      return value + "";
   }

   @Override
   public String visitInteger(Integer value) {
      return value + "";
   }

   @Override
   public String visitNString(String value) {
      return dialect.escapeStringLiteral(value);
   }

   @Override
   public String visitLong(Long value) {
      return value + "";
   }

}
