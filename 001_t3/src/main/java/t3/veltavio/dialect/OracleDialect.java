/*
 * Generates Oracle SQL and PL/SQL text for tables that AbstractSqlDialect looks up by name: CREATE
 * TABLE, a PL/SQL insert block, SELECT templates with placeholders, DROP TABLE, foreign key add
 * and drop scripts, and literal values. The DDL methods seal their builder with bindWithoutParams.
 * insertStatement and selectStatement return the builder itself so the caller can bind one value
 * per placeholder. createTableStatement records each column's final name on its SqlColumn.
 * toSqlLiteral sends each non-null value to an OracleValueFormatter, which calls back into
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

public class OracleDialect extends AbstractSqlDialect {

   public OracleDialect(SqlFormat format) {
      super(format);
      // Identifiers and labels are both capped at 30 characters.
      maxIdentifierLength = 30;
      maxLabelLength = 30;
   }

   @Override
   public SqlScript createTableStatement(String tableName) {
      Preconditions.checkNotNull(tableName);
      TableSchema table = getTable(tableName);
      SqlStatementBuilder stmt = newStatementBuilder();
      // Every column of the table shares this usedNames set. pkNames is indexed by key position,
      // so the PRIMARY KEY list follows key order.
      Set<String> usedNames = new HashSet<String>();
      String[] pkNames = new String[table.getPrimaryKey().size()];

      stmt.appendSql("CREATE TABLE ");
      stmt.appendSql(qualifyName(table.getName()));
      stmt.appendSql(" (");
      {
         boolean first = true;
         Iterator<SqlColumn> it = table.getColumns().iterator();
         while (it.hasNext()) {
            SqlColumn column = it.next();
            String name = uniqueIdentifier(usedNames, column.getName());
            column.setEscapedName(name);
            if (!first) {
               stmt.appendSql(",");
            }
            first = false;
            stmt.appendSql("\n    ");
            stmt.appendSql(name);
            stmt.appendSql(" ");
            // An auto-increment column is written as RAW(16) with a SYS_GUID() default in place of
            // its declared type. It gets no NOT NULL even when it is not nullable.
            if (column.isAutoIncrement()) {
               stmt.appendSql("RAW(16)");
            } else {
               stmt.appendSql(nativeSqlType(column.getType()));
               if (!column.isNullable()) {
                  stmt.appendSql(" NOT NULL");
               }
            }
            if (column.isAutoIncrement()) {
               stmt.appendSql(" DEFAULT SYS_GUID()");
            }

            // Key columns are matched by identity (==), not equals.
            for (int i = 0; i < table.getPrimaryKey().size(); i++) {
               if (table.getPrimaryKey().get(i) == column) {
                  pkNames[i] = name;
               }
            }
         }
         // A key entry that matched no column leaves a null slot; this is only logged, and the
         // statement is still built.
         if (Arrays.stream(pkNames).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
         }
         if (pkNames.length > 0) {
            stmt.appendSql(
                  ",\n    PRIMARY KEY ("
                        + Arrays.stream(pkNames).collect(Collectors.joining(", "))
                        + ")");
         }
      }
      stmt.appendSql("\n);\n\n");
      return stmt.bindWithoutParams();
   }

   @Override
   public SqlStatement insertStatement(String tableName, List<String> columns) {
      Preconditions.checkNotNull(tableName);
      Preconditions.checkNotNull(columns);
      SqlStatementBuilder stmt = newStatementBuilder();
      // The schema is needed to look up each column's native type for the variable declarations
      // below.
      TableSchema table = getTable(tableName);

      // The insert is a PL/SQL block: one variable per column is declared with that column's
      // native type, each variable is assigned from a placeholder, and the INSERT then reads the
      // variables. Columns [a, b] give two declarations and two assignments, then INSERT INTO t
      // (a, b) VALUES with the variables escaped from #value_a and #value_b.
      stmt.appendSql("DECLARE\n");
      for (String name : columns) {
         // A column name that the table lacks throws IllegalArgumentException before any text is
         // returned.
         SqlColumn column = table.findColumn(name).orElseThrow(() -> new IllegalArgumentException(
               "Table " + escapeIdentifier(tableName) + " does not have a column named " + escapeIdentifier(name) + "!"));
         stmt.appendSql("    " + escapeIdentifier("#value_" + name) + " " + nativeSqlType(column.getType()) + ";\n");
      }
      stmt.appendSql("BEGIN\n");
      // Placeholders are appended in the order of columns, so bound values must follow that order.
      for (String name : columns) {
         stmt.appendSql("    " + escapeIdentifier("#value_" + name) + " := ");
         stmt.appendPlaceholder();
         stmt.appendSql(";\n");
      }
      stmt.appendSql("\n    INSERT INTO ");
      stmt.appendSql(qualifyName(table.getName()));
      stmt.appendSql(" (");
      stmt.appendSql(columns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")));
      stmt.appendSql(")\n");
      stmt.appendSql("\tVALUES(\n");
      stmt.appendSql(columns.stream().map((c) -> "\t\t" + escapeIdentifier("#value_" + c)).collect(Collectors.joining(",\n")));
      stmt.appendSql("\n");
      stmt.appendSql(");\n");
      stmt.appendSql("END;;\n");
      return stmt;
   }



   @Override
   public SqlScript dropTableStatement(String tableName, boolean strict, boolean cascadeConstraints) {
      Preconditions.checkNotNull(tableName);
      SqlStatementBuilder stmt = newStatementBuilder();
      // The clause carries its own surrounding spaces, so it fits both after the table name and
      // inside the quoted string.
      String cascadeClause = "";
      if (cascadeConstraints) {
         cascadeClause = " CASCADE CONSTRAINTS ";
      }
      // Strict mode emits a plain DROP TABLE, which fails if the table is missing. Otherwise the
      // drop runs through EXECUTE IMMEDIATE, and WHEN OTHERS THEN NULL discards any error it
      // raises.
      if (strict) {
         stmt.appendSql("DROP TABLE " + qualifyName(tableName) + cascadeClause + ";\n");
      } else {
         stmt.appendSql("BEGIN\n" +
               "\tEXECUTE IMMEDIATE 'DROP TABLE " + qualifyName(tableName) + cascadeClause + "';\n" +
               "EXCEPTION\n" +
               "\tWHEN OTHERS THEN NULL;\n" +
               "END;;\n");
      }
      return stmt.bindWithoutParams();
   }

   @Override
   public SqlStatement selectStatement(String tableName, List<String> where, List<String> select, int limit) {
      Preconditions.checkNotNull(tableName);
      Preconditions.checkNotNull(where);
      Preconditions.checkNotNull(select);
      if (select.isEmpty()) {
         throw new IllegalArgumentException("A query requires at least one result column.");
      }
      SqlStatementBuilder stmt = newStatementBuilder();
      stmt.appendSql("SELECT ");
      stmt.appendSql(select.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")));
      stmt.appendSql(" FROM " + qualifyName(tableName));

      // hasWhere decides whether the row limit joins the existing conditions with AND or opens its
      // own WHERE.
      boolean hasWhere = false;
      if (!where.isEmpty()) {
         hasWhere = true;
         stmt.appendSql(" WHERE\n    ");
      }

      {
         boolean first = true;
         Iterator<String> it = where.iterator();
         while (it.hasNext()) {
            String column = it.next();
            if (!first) {
               stmt.appendSql(" AND\n    ");
            }
            first = false;

            stmt.appendSql("(");
            stmt.appendSql(escapeIdentifier(column));
            stmt.appendSql(" = ");
            stmt.appendPlaceholder();
            stmt.appendSql(")");
         }
      }

      // The limit becomes a ROWNUM test instead of a LIMIT clause. With where [a] and limit 5 this
      // appends AND  ROWNUM <= 5 after the equality test; with no where columns it gives WHERE
      // ROWNUM <= 5. A limit of zero or below adds nothing.
      if (limit > 0) {
         stmt.appendSql(hasWhere ? " AND " : " WHERE ");
         stmt.appendSql(" ROWNUM <= " + limit);
      }
      stmt.appendSql(";\n");
      return stmt;
   }

   @Override
   public SqlScript addForeignKeysStatement(String tableName) {
      TableSchema table = getTable(tableName);
      // Keys of the grouped map are used as referenced table names, so every foreign key under one
      // key shares the same REFERENCES target.
      Map<String, List<ForeignKey>> fkMap = groupForeignKeysByName(table);
      List<String> referredTablesList = new ArrayList<>(fkMap.keySet());
      // Ensure deterministic foreign key addition order.
      Collections.sort(referredTablesList);
      StringBuilder sb = new StringBuilder();
      // With no foreign keys nothing is appended, and the returned script has empty text.
      if (!referredTablesList.isEmpty()) {
         sb.append("ALTER TABLE ");
         sb.append(qualifyName(table.getName()));
         sb.append("\nADD(\n");
         StringBuilder addClauseBuilder = new StringBuilder();
         for (String referredTable : referredTablesList) {
            // Within one referenced table the keys are regrouped by constraint name, in first-seen
            // order, so a multi-column constraint is written only once.
            Map<String, List<ForeignKey>> byName = new LinkedHashMap<>();
            for (ForeignKey fk : fkMap.get(referredTable)) {
               byName.computeIfAbsent(fk.getConstraintName(), k -> new ArrayList<>()).add(fk);
            }
            for (List<ForeignKey> fks : byName.values()) {
            StringBuilder columnNamesBuilder = new StringBuilder();
            StringBuilder refColumnNamesBuilder = new StringBuilder();
            // byName only holds non-empty lists, so fkName is always overwritten by the loop
            // below.
            String fkName = "";
            // All columns of one constraint name are folded into a single constraint.
            for (ForeignKey fk : fks) {
               // The column list and the referenced column list grow in step, so their i-th
               // entries pair up. Example: fk_a on c1 to r1 and c2 to r2 gives CONSTRAINT fk_a
               // FOREIGN KEY (c1, c2) REFERENCES t(r1, r2).
               if (columnNamesBuilder.length() > 0) {
                  columnNamesBuilder.append(", ");
               }
               if (refColumnNamesBuilder.length() > 0) {
                  refColumnNamesBuilder.append(", ");
               }
               fkName = fk.getConstraintName();
               columnNamesBuilder.append(escapeIdentifier(fk.getColumnName()));
               refColumnNamesBuilder.append(escapeIdentifier(fk.getReferencedColumnName()));
            }
            String columnNames = columnNamesBuilder.toString();
            String refColumnNames = refColumnNamesBuilder.toString();
            // Constraints are separated by commas inside a single ADD( ... ) list.
            if (addClauseBuilder.length() > 0) {
               addClauseBuilder.append(",\n");
            }
            addClauseBuilder.append("\tCONSTRAINT " + escapeIdentifier(fkName));
            addClauseBuilder.append(" ");
            addClauseBuilder.append("FOREIGN KEY (");
            addClauseBuilder.append(columnNames);
            addClauseBuilder.append(") REFERENCES ");
            addClauseBuilder.append(qualifyName(referredTable));
            addClauseBuilder.append("(");
            addClauseBuilder.append(refColumnNames);
            addClauseBuilder.append(")");
            }
         }
         sb.append(addClauseBuilder.toString() + "\n);\n\n");
      }
      SqlStatementBuilder stmt = newStatementBuilder();
      stmt.appendSql(sb.toString());
      return stmt.bindWithoutParams();
   }

   @Override
   public SqlScript dropForeignKeysStatement(String tableName) {
      StringBuilder sb = new StringBuilder();
      TableSchema table = getTable(tableName);
      Map<String, List<ForeignKey>> fkMap = groupForeignKeysByName(table);
      List<String> referredTablesList = new ArrayList<>(fkMap.keySet());
      // Ensure deterministic foreign key removal order.
      Collections.sort(referredTablesList);
      if (!referredTablesList.isEmpty()) {
         sb.append("ALTER TABLE ");
         sb.append(qualifyName(table.getName()));
         sb.append("\n");
         StringBuilder dropClauseBuilder = new StringBuilder();
         // dropped stops a constraint that spans several columns from being dropped more than
         // once.
         Set<String> dropped = new HashSet<>();
         for (String referredTable : referredTablesList) {
            List<ForeignKey> fks = fkMap.get(referredTable);
            for (ForeignKey fk : fks) {
               String fkName = fk.getConstraintName();
               if (dropped.contains(fkName)) {
                  continue;
               }
               // Drop clauses here are separated by a newline only, each one its own DROP
               // CONSTRAINT.
               if (dropClauseBuilder.length() > 0) {
                  dropClauseBuilder.append("\n");
               }
               dropClauseBuilder.append("DROP CONSTRAINT " + escapeIdentifier(fkName));
               dropped.add(fkName);
            }
         }
         sb.append(dropClauseBuilder.toString() + ";\n\n");
      }
      SqlStatementBuilder stmt = newStatementBuilder();
      stmt.appendSql(sb.toString());
      return stmt.bindWithoutParams();

   }

   /**
    * Formats the string's contents as an Oracle string literal.
    */
   @Override
   public String escapeStringLiteral(String utf8) {
      // Only NUL and the single quote are rewritten: NUL becomes a backslash and zero, and a quote
      // is doubled, so it's becomes 'it''s'. Backslashes and control characters are copied as they
      // are.
      StringBuilder sb = new StringBuilder();
      sb.append('\'');
      for (int i = 0; i < utf8.length(); i++) {
         char c = utf8.charAt(i);
         switch (c) {
         case 0: // NUL char
            sb.append("\\0");
            break;
         case '\'':
            sb.append("''");
            break;
         default:
            sb.append(c);
         }
      }
      sb.append('\'');
      return sb.toString();
   }

   @Override
   public String quoteIdentifier(String name) {
      // Wraps the name in double quotes without escaping; truncateIdentifier replaces any double
      // quote with '?'.
      return '"' + name + '"';
   }

   @Override
   public String truncateIdentifier(String name) {
      // NUL chars and double quotes become '?', an empty name becomes '?', and names over 30
      // characters are cut. Unlike the MySQL version, trailing spaces are kept.
      name = name.replace("\0", "?");
      name = name.replace("\"", "?");
      if (name.length() == 0) {
         name = "?";
      }
      if (name.length() > maxIdentifierLength) {
         name = name.substring(0, maxIdentifierLength);
      }
      return name;
   }

   @Override
   public String toSqlLiteral(SqlValue sqlValue) {
      // A null value becomes the keyword NULL before the visitor is reached.
      if (sqlValue.getValue() == null) {
         return "NULL";
      }
      return (String) sqlValue.accept(new OracleValueFormatter(this));
   }

   final String toHexLiteral(byte[] value) {
      // Bytes {0x0A, 0xFF} give '0AFF', a quoted hex string that OracleValueFormatter wraps in
      // HEXTORAW for blobs.
      return "'" + BaseEncoding.base16().upperCase().encode(value) + "'";
   }

   static String formatTimestamp(Date date) {
      // The value is printed in UTC with milliseconds and wrapped in TO_TIMESTAMP with a matching
      // mask, where FF3 reads the three fractional digits.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      return "TO_TIMESTAMP('" + sdf.format(date) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
   }
}
