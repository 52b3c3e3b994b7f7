/*
 * Generates MySQL text for tables that AbstractSqlDialect looks up by name: CREATE TABLE, INSERT
 * and SELECT templates with placeholders, DROP TABLE, foreign key drops, and literal values. The
 * DDL methods seal their builder with bindWithoutParams. insertStatement and selectStatement
 * instead return the builder itself, so the caller binds one value per placeholder.
 * createTableStatement records each column's final name on its SqlColumn through setEscapedName.
 * toSqlLiteral hands each non-null value to a MysqlValueFormatter, which calls back into
 * toHexLiteral, formatTimestamp and escapeStringLiteral.
 */
package t3.veltavio.dialect;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import app.veltavio.SqlScript;
import app.veltavio.SqlStatement;
import t3.veltavio.tosql.ForeignKey;
import t3.veltavio.tosql.SqlColumn;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableSchema;

public class MysqlDialect extends AbstractSqlDialect {

   public MysqlDialect(SqlFormat format) {
      super(format);
      // Identifiers and labels are both capped at 63 characters; truncateIdentifier cuts names to
      // maxIdentifierLength.
      maxIdentifierLength = 63;
      maxLabelLength = 63;
   }

   @Deprecated
   MysqlDialect() {
      // Package-private fallback that fixes the format to SqlFormat.MYSQL.
      this(SqlFormat.MYSQL);
   }

   @Override
   public SqlScript createTableStatement(String tableName) {
      Preconditions.checkNotNull(tableName);
      TableSchema table = getTable(tableName);
      SqlStatementBuilder stmt = newStatementBuilder();
      // The same usedNames set is passed to uniqueIdentifier for every column of this table.
      // pkNames is indexed by each column's position in getPrimaryKey, so the PRIMARY KEY list
      // follows key order, not column order.
      Set<String> usedNames = new HashSet<>();
      String[] pkNames = new String[table.getPrimaryKey().size()];

      stmt.appendSql("CREATE TABLE ");
      stmt.appendSql(qualifyName(table.getName()));
      stmt.appendSql(" (");
      {
         boolean first = true;
         for (SqlColumn column : table.getColumns()) {
            // The chosen name is stored on the column and reused in the PRIMARY KEY clause below,
            // so both places print the same text.
            String name = uniqueIdentifier(usedNames, column.getName());
            column.setEscapedName(name);
            // A comma goes before every column except the first, so no trailing comma is left
            // before the key clause.
            if (!first) {
               stmt.appendSql(",");
            }
            first = false;
            stmt.appendSql("\n    ");
            stmt.appendSql(name);
            stmt.appendSql(" ");
            stmt.appendSql(nativeSqlType(column.getType()));
            if (!column.isNullable()) {
               stmt.appendSql(" NOT NULL");
            }
            if (column.isAutoIncrement()) {
               stmt.appendSql(" AUTO_INCREMENT");
            }

            // Key columns are matched by identity (==), not equals; a column listed in the key
            // twice fills each of its slots.
            for (int i = 0; i < table.getPrimaryKey().size(); i++) {
               if (table.getPrimaryKey().get(i) == column) {
                  pkNames[i] = name;
               }
            }
         }
         // A key entry that matched no column by identity leaves its slot null; this is only
         // logged, and the statement is still built.
         if (Arrays.stream(pkNames).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
         }
         // A table without a primary key gets no PRIMARY KEY clause; key columns a and b give
         // PRIMARY KEY (a, b) using the names chosen above.
         if (pkNames.length > 0) {
            stmt.appendSql(
                  ",\n    PRIMARY KEY ("
                        + Arrays.stream(pkNames).collect(Collectors.joining(", "))
                        + ")");
         }
      }
      // The utf8mb4 table charset matches the session charset that getSetupStatement sets.
      stmt.appendSql("\n) CHARSET=utf8mb4;\n\n");
      return stmt.bindWithoutParams();
   }

   @Override
   public SqlStatement insertStatement(String tableName, List<String> columns) {
      Preconditions.checkNotNull(tableName);
      Preconditions.checkNotNull(columns);
      SqlStatementBuilder stmt = newStatementBuilder();
      stmt.appendSql("INSERT INTO ");
      stmt.appendSql(qualifyName(tableName));
      stmt.appendSql(" (");
      // Column names are escaped but not checked against the table schema, and one placeholder
      // follows for each column in the same order.
      stmt.appendSql(columns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")));
      stmt.appendSql(")\n");
      stmt.appendSql("    VALUES\n");
      stmt.appendSql("        (");
      for (int i = 0; i < columns.size(); ++i) {
         if (i > 0) {
            stmt.appendSql(", ");
         }
         stmt.appendPlaceholder();
      }
      stmt.appendSql(");\n");
      // Returned unbound, so the caller binds values in the order of columns.
      return stmt;
   }

   @Override
   public SqlScript dropTableStatement(String tableName, boolean strict, boolean cascade) {
      Preconditions.checkNotNull(tableName);
      SqlStatementBuilder stmt = newStatementBuilder();
      // Non-strict mode adds IF EXISTS, so dropping a missing table is not an error; the cascade
      // flag is not used by this dialect.
      stmt.appendSql(
            "DROP TABLE " + (strict ? "" : "IF EXISTS ") + qualifyName(tableName) + ";\n");
      return stmt.bindWithoutParams();
   }

   @Override
   public SqlScript dropConstraintStatement(String tableName, String foreignKeyName) {
      // Returns a script lambda that builds its text each time it is called; the table name goes
      // through escapeIdentifier, not qualifyName.
      return () -> " ALTER TABLE " +
            escapeIdentifier(tableName) +
            " DROP FOREIGN KEY " +
            escapeIdentifier(foreignKeyName);
   }

   @Override
   public SqlStatement selectStatement(String tableName, List<String> where, List<String> select,
         int limit) {
      Preconditions.checkNotNull(tableName);
      Preconditions.checkNotNull(where);
      Preconditions.checkNotNull(select);
      // An empty select list would produce "SELECT  FROM", so it is rejected before any text is
      // built.
      if (select.isEmpty()) {
         throw new IllegalArgumentException("A query requires at least one result column.");
      }
      SqlStatementBuilder stmt = newStatementBuilder();
      stmt.appendSql("SELECT ");
      stmt.appendSql(select.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")));
      stmt.appendSql(" FROM " + qualifyName(tableName));

      if (!where.isEmpty()) {
         stmt.appendSql(" WHERE\n    ");
      }

      {
         boolean first = true;
         // Each where column becomes a parenthesised equality test with its own placeholder,
         // joined by AND; columns [a, b] need two bound values in that order.
         for (String columnName : where) {
            if (!first) {
               stmt.appendSql(" AND\n    ");
            }
            first = false;

            stmt.appendSql("(");
            stmt.appendSql(escapeIdentifier(columnName));
            stmt.appendSql(" = ");
            stmt.appendPlaceholder();
            stmt.appendSql(")");
         }
      }

      // A limit of zero or below adds no LIMIT clause; limit 10 appends " LIMIT 10".
      if (limit > 0) {
         stmt.appendSql(" LIMIT ");
         stmt.appendSql(limit + "");
      }
      stmt.appendSql(";\n");
      return stmt;
   }

   /**
    * Formats the string's contents as a MySql string literal.
    */
   @Override
   public String escapeStringLiteral(String utf8) {
      // Only the eight listed characters are rewritten, and every other char, including non-ASCII
      // ones, is copied unchanged. Example: it's followed by a tab and ok becomes 'it''s\tok',
      // with a literal backslash and t.
      StringBuilder sb = new StringBuilder();
      sb.append('\'');
      for (int i = 0; i < utf8.length(); ++i) {
         char c = utf8.charAt(i);
         switch (c) {
         case 0: // 0x00 NUL 0
            sb.append("\\0");
            break;
         case 8: // 0x08 BS \b
            sb.append("\\b");
            break;
         case 9: // 0x09 HT \t
            sb.append("\\t");
            break;
         case 10: // 0x0A LF \n
            sb.append("\\n");
            break;
         case 13: // 0x0D CR \r
            sb.append("\\r");
            break;
         case 26: // 0x1A SUB \Z
            sb.append("\\Z");
            break;
         case 39: // 0x27 ' ''
            sb.append("''");
            break;
         case 92: // 0x5C \ \\
            sb.append("\\\\");
            break;
         default: // copy char as is.
            sb.append(c);
         }
      }
      sb.append('\'');
      return sb.toString();
   }

   @Override
   public String quoteIdentifier(String name) {
      // Backticks inside the name are doubled, so a`b becomes `a``b`.
      return '`' + name.replace("`", "``") + '`';
   }

   @Override
   public String truncateIdentifier(String name) {
      // NUL chars become '?', trailing spaces are stripped, an empty result becomes '?', and
      // anything longer than 63 characters is cut. Example: "abc  " gives "abc", while "   "
      // shrinks to "" and then becomes "?".
      name = name.replace("\0", "?");
      while (name.endsWith(" ")) {
         name = name.substring(0, name.length() - 1);
      }
      if (name.length() == 0) {
         name = "?";
      }
      if (name.length() > maxIdentifierLength) {
         name = name.substring(0, maxIdentifierLength);
      }
      return name;
   }

   @Override
   public Optional<SqlScript> getSetupStatement() {
      // The session charset is set to utf8mb4 here, matching the utf8mb4 tables of createTableSql.
      return Optional.of(() -> "SET NAMES 'utf8mb4' COLLATE 'utf8mb4_general_ci';\n\n");
   }

   @Override
   public String toSqlLiteral(SqlValue sqlValue) {
      // A null value becomes the keyword NULL before the visitor is reached, so the formatter is
      // never handed a null value on this path.
      if (sqlValue.getValue() == null) {
         return "NULL";
      }
      return (String) sqlValue.accept(new MysqlValueFormatter(this));
   }

   /**
    * Bytes {0x0A, 0xFF} give x'0AFF', and an empty array gives x''.
    */
   final String toHexLiteral(byte[] value) {
      return "x'" + BaseEncoding.base16().upperCase().encode(value) + "'";
   }

   static String formatTimestamp(Date date) {
      // The trailing 000 is literal text after the milliseconds, giving six fractional digits:
      // 12:30:05.123 becomes 12:30:05.123000. The time is always printed in UTC, whatever the JVM
      // default zone.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      return sdf.format(date);
   }

   @Override
   public SqlScript dropForeignKeysStatement(String tableName) {
      StringBuilder sb = new StringBuilder();
      TableSchema table = getTable(tableName);
      // Keys of the grouped map are treated as referenced table names and sorted, so the drop
      // clauses come out in the same order on every run.
      Map<String, List<ForeignKey>> fkMap = groupForeignKeysByName(table);
      List<String> referredTablesList = new ArrayList<>(fkMap.keySet());
      Collections.sort(referredTablesList);
      // With no foreign keys nothing is appended, and the returned script has empty text.
      if (!referredTablesList.isEmpty()) {
         sb.append("ALTER TABLE ");
         sb.append(qualifyName(table.getName()));
         sb.append("\n");
         StringBuilder dropClauseBuilder = new StringBuilder();
         Set<String> dropped = new HashSet<>();
         for (String referredTable : referredTablesList) {
            List<ForeignKey> fks = fkMap.get(referredTable);
            for (ForeignKey fk : fks) {
               String fkName = fk.getConstraintName();
               // A constraint that spans several columns appears once per column, and the dropped
               // set makes it emit a single DROP FOREIGN KEY.
               if (dropped.contains(fkName)) {
                  continue;
               }
               if (dropClauseBuilder.length() > 0) {
                  dropClauseBuilder.append(",\n");
               }
               dropClauseBuilder.append("DROP FOREIGN KEY " + escapeIdentifier(fkName));
               dropped.add(fkName);
            }
         }
         // All drops go into one ALTER TABLE statement, separated by commas.
         sb.append(dropClauseBuilder.toString() + ";\n\n");
      }
      SqlStatementBuilder stmt = newStatementBuilder();
      stmt.appendSql(sb.toString());
      return stmt.bindWithoutParams();
   }

}
