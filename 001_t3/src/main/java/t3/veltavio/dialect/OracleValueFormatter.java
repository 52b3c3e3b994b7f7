/*
 * Turns each kind of non-null SqlValue into Oracle literal text for OracleDialect.toSqlLiteral,
 * reusing the dialect's string escaping, hex encoding and TO_TIMESTAMP format.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.SqlValueVisitor;

class OracleValueFormatter implements SqlValueVisitor {

   final OracleDialect dialect;

   OracleValueFormatter(OracleDialect dialect) {
      this.dialect = dialect;
   }

   @Override
   public String visitString(String clearText) {
      return dialect.escapeStringLiteral(clearText);
   }

   @Override
   public String visitBoolean(Boolean value) {
      // Booleans become 1 and 0, and a null Boolean yields null instead of text.
      if (value == null) {
         return null;
      }
      return value ? "1" : "0";
   }

   @Override
   public String visitBlob(byte[] value) {
      // An empty array becomes an empty BLOB.
      if (value.length > 0) {
         // Bytes {0x0A, 0xFF} give HEXTORAW('0AFF').
         return String.format("HEXTORAW(%s)", dialect.toHexLiteral(value));
      } else {
         return "EMPTY_BLOB()";
      }
   }

   @Override
   public String visitBinary(byte[] value) {
      // Binary values stay a plain quoted hex string, without HEXTORAW.
      return dialect.toHexLiteral(value);
   }

   @Override
   public String visitDate(Date value) {
      return OracleDialect.formatTimestamp(value);
   }

   @Override
   public String visitDouble(Double value) {
      // The double's Java text is passed as a string, so 1.5 becomes TO_BINARY_DOUBLE('1.5').
      return "TO_BINARY_DOUBLE('" + value + "')";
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
