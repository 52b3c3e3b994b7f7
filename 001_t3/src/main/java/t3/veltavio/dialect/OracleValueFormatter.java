package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.SqlValueVisitor;

/**
 * Writes Java values as Oracle SQL literals. Booleans become 1 or 0, since there is no boolean
 * column literal.
 */
class OracleValueFormatter implements SqlValueVisitor {

   final OracleDialect dialect;

   OracleValueFormatter(OracleDialect dialect) {
      this.dialect = dialect;
   }

   @Override
   public String quoteString(String clearText) {
      return dialect.quoteString(clearText);
   }

   @Override
   public String formatBoolean(Boolean value) {
      if (value == null) {
         return null;
      }
      return value ? "1" : "0";
   }

   @Override
   public String formatBytes(byte[] value) {
      // An empty array becomes an empty BLOB.
      if (value.length > 0) {
         // For example, {0x0A} gives HEXTORAW('0A').
         return String.format("HEXTORAW(%s)", dialect.toHexLiteral(value));
      } else {
         return "EMPTY_BLOB()";
      }
   }

   @Override
   public String formatRawBytes(byte[] value) {
      return dialect.toHexLiteral(value);
   }

   @Override
   public String formatDate(Date value) {
      return OracleDialect.formatTimestamp(value);
   }

   @Override
   public String formatDouble(Double value) {
      // The value goes through a string, so NaN and Infinity use Java's spelling, for example
      // TO_BINARY_DOUBLE('NaN').
      return "TO_BINARY_DOUBLE('" + value + "')";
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
