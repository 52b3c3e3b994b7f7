/*
 * Generates SQL Server schema and query text for tables obtained through getTable. Identifiers are
 * wrapped in square brackets by quoteIdentifier, and string literals are single-quoted. The
 * create, drop and foreign-key scripts are finished with bindWithoutParams. The insert and select
 * builders are returned with their placeholders still open for the caller to bind. Values become
 * literals through toSqlLiteral, which hands non-null values to SqlServerValueFormatter; that
 * formatter calls back into escapeStringLiteral, formatBinary and formatDateTime here.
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

/**
 * Produces SQL Server schema definition statements.
 */
public class SqlServerDialect extends AbstractSqlDialect {


    /**
     * Identifier and label lengths are capped at 128 characters; truncateIdentifier reads
     * maxIdentifierLength to cut longer names.
     */
    public SqlServerDialect(SqlFormat sqlFormat) {
        super(sqlFormat);
        maxIdentifierLength = 128;
        maxLabelLength = 128;
    }

    @Override
    public SqlScript createTableStatement(String tableName) {
        Preconditions.checkNotNull(tableName);
        TableSchema tableSchema = getTable(tableName);

        SqlStatementBuilder builder = newStatementBuilder();

        // Collects the names already handed out, so uniqueIdentifier can be given every name used
        // so far in this table.
        HashSet<String> names = new HashSet<>();
        // Holds the escaped primary-key names in key order. Slot i is filled when a column matches
        // the i-th key entry, so a key (b, a) yields PRIMARY KEY (b, a) whatever order the columns
        // appear in.
        String[] pkeySchema = new String[tableSchema.getPrimaryKey().size()];

        builder.appendSql("CREATE TABLE ");
        builder.appendSql(qualifyName(tableSchema.getName()));
        builder.appendSql(" (");

        boolean wroteCol = false;
        for (SqlColumn column : tableSchema.getColumns()) {
            String qName = uniqueIdentifier(names, column.getName());
            // The escaped name is stored on the column object itself, so building this statement
            // also changes the schema.
            column.setEscapedName(qName);

            // The comma goes before every column except the first, so there is no stray comma
            // before the PRIMARY KEY clause or the closing parenthesis.
            if (wroteCol) {
                builder.appendSql(",");
            }
            builder.appendSql("\n    ");
            builder.appendSql(qName);
            builder.appendSql(" ");
            builder.appendSql(nativeSqlType(column.getSqlType()));
            if (!column.isNullable()) {
                builder.appendSql(" NOT NULL");
            }
            if (column.isAutoIncrement()) {
                // Auto-increment columns become identity columns that start at 1 and step by 1.
                builder.appendSql(" IDENTITY(1,1)");
            }

            for (int i = 0; i < tableSchema.getPrimaryKey().size(); i++) {
                // Matching is by object identity, not by name, so the key list must hold the same
                // column instances that getColumns returns.
                if (tableSchema.getPrimaryKey().get(i) == column) {
                    pkeySchema[i] = qName;
                }
            }
            wroteCol = true;
        }

        // A key entry that matches no column leaves its slot null; this is only logged, and the
        // statement is still built.
        if (Arrays.stream(pkeySchema).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
        }

        // A table without a primary key gets no PRIMARY KEY clause.
        if (pkeySchema.length > 0) {
            builder.appendSql(",\n    PRIMARY KEY (" + (Arrays.stream(pkeySchema).collect(Collectors.joining(", "))) + ")");
        }

        builder.appendSql("\n);\n\n");

        // No placeholders were appended, so the script is bound with no parameters.
        return builder.bindWithoutParams();
    }

    /**
     * Builds a single-row INSERT with one placeholder per column, in the order of columnNames; for
     * three columns the VALUES list holds three placeholders separated by commas. The builder is
     * returned unbound so the caller can supply the values.
     */
    @Override
    public SqlStatement insertStatement(String table, List<String> columnNames) {
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(columnNames);

        SqlStatementBuilder statement = newStatementBuilder();

        statement.appendSql("INSERT INTO ");
        statement.appendSql(qualifyName(table));
        statement.appendSql(" (");

        statement.appendSql(columnNames.stream()
                .map(this::escapeIdentifier)
                .collect(Collectors.joining(", ")));

        statement.appendSql(")\n");
        statement.appendSql("    VALUES\n");
        statement.appendSql("        (");

        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                statement.appendSql(", ");
            }
            statement.appendPlaceholder();
        }

        statement.appendSql(");\n");

        return statement;
    }

    /**
     * Builds a DROP TABLE script. When omitIfNotExist is false, the drop is preceded by an IF
     * EXISTS check against INFORMATION_SCHEMA.TABLES. The dropAssociatedKeys flag is not read in
     * this method.
     */
    @Override
    public SqlScript dropTableStatement(
            String tableName,
            boolean omitIfNotExist,
            boolean dropAssociatedKeys
    ) {
        Preconditions.checkNotNull(tableName);

        SqlStatementBuilder statement = newStatementBuilder();

        if (!omitIfNotExist) {
            String sql = "IF EXISTS (SELECT * FROM ";
            // With a catalog set, the check reads that database's INFORMATION_SCHEMA instead of
            // the current one.
            if (this.catalog != null) {
                String dbName = this.catalog;
                sql += escapeIdentifier(dbName) + ".";
            }

            // Table name and schema are compared as quoted string literals, and a null schema is
            // matched as dbo.
            sql += "INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = "
                    + escapeStringLiteral(tableName) + " AND TABLE_SCHEMA="
                    + escapeStringLiteral(this.schema != null ? this.schema : "dbo")
                    + ") ";
            statement.appendSql(sql);

        }

        statement.appendSql("DROP TABLE " + qualifyName(tableName) + ";\n");

        return statement.bindWithoutParams();
    }

    /**
     * Builds a SELECT of the given columns, with one equality condition per where column, joined
     * by AND. For limit 5 and where columns a and b, the text is SELECT TOP 5 ... WHERE (a =
     * placeholder) AND (b = placeholder), with escaped names. A limit of zero or less omits TOP.
     */
    @Override
    public SqlStatement selectStatement(
            String table,
            List<String> whereCols,
            List<String> selectCols,
            int limit
    ) {
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(whereCols);
        Preconditions.checkNotNull(selectCols);

        // An empty select list is rejected because SELECT needs at least one result column.
        if (selectCols.isEmpty()) {
            throw new IllegalArgumentException("A query requires at least one result column.");
        }

        SqlStatementBuilder statement = newStatementBuilder();

        statement.appendSql("SELECT ");

        if (limit > 0) {
            statement.appendSql("TOP ");
            statement.appendSql(limit + " ");
        }

        statement.appendSql(selectCols.stream()
                .map(this::escapeIdentifier)
                .collect(Collectors.joining(", ")));

        statement.appendSql(" FROM " + qualifyName(table));

        // WHERE is written only when there is at least one condition, so an empty whereCols leaves
        // the query without a filter.
        if (!whereCols.isEmpty()) {
            statement.appendSql(" WHERE\n    ");
        }

        boolean written = false;
        for (Object whereCol1 : whereCols) {
            String whereCol = (String) whereCol1;

            if (written) {
                statement.appendSql(" AND\n    ");
            }

            statement.appendSql("(");
            statement.appendSql(escapeIdentifier(whereCol));
            statement.appendSql(" = ");
            statement.appendPlaceholder();
            statement.appendSql(")");

            written = true;
        }
        statement.appendSql(";\n");
        return statement;
    }

    /**
     * Builds one ALTER TABLE ... ADD statement with one CONSTRAINT ... FOREIGN KEY ... REFERENCES
     * clause per constraint name. A table with no foreign-key columns yields an empty script.
     */
    @Override
    public SqlScript addForeignKeysStatement(String tableName) {
        TableSchema tableDef = getTable(tableName);
        // Only columns that are ForeignKey instances are kept. They are grouped by constraint
        // name, so a multi-column constraint becomes a single clause.
        Map<String, List<ForeignKey>> fKeys = tableDef.getColumns().stream().filter(ForeignKey.class::isInstance)
                .map(ForeignKey.class::cast).collect(Collectors.groupingBy(ForeignKey::getConstraintName));

        List<String> fKeyNames = new ArrayList<>(fKeys.keySet());
        // Sorting the names fixes the clause order, so the output does not depend on the iteration
        // order of the grouping map.
        Collections.sort(fKeyNames);

        StringBuilder sb = new StringBuilder();
        if (!fKeyNames.isEmpty()) {
            sb.append("ALTER TABLE ");
            sb.append(qualifyName(tableDef.getName()));
            sb.append("\n");

            StringBuilder sbFs = new StringBuilder();
            for (String sKey : fKeyNames) {
                StringBuilder sbRemoteCols = new StringBuilder();
                StringBuilder sbLocalCols = new StringBuilder();

                String fKeyName = "";
                // The keys sharing one constraint name form one constraint.
                for (ForeignKey fk : fKeys.get(sKey)) {
                    if (sbRemoteCols.length() > 0) {
                        sbRemoteCols.append(", ");
                    }
                    if (sbLocalCols.length() > 0) {
                        sbLocalCols.append(", ");
                    }

                    fKeyName = fk.getConstraintName();

                    // The first builder gathers this table's columns and the second the columns
                    // they reference, both in the order the keys appear in the group.
                    sbRemoteCols.append(escapeIdentifier(fk.getColumnName()));
                    sbLocalCols.append(escapeIdentifier(fk.getReferencedColumnName()));
                }

                String fKeyName2 = fKeyName;

                // Only the first clause gets the ADD prefix; later clauses are joined by a comma,
                // a newline and a tab.
                if (sbFs.length() > 0) {
                    sbFs.append(",\n\t");
                } else {
                    sbFs.append("ADD ");
                }
                sbFs.append("CONSTRAINT " + escapeIdentifier(fKeyName2));
                sbFs.append(" ");
                sbFs.append("FOREIGN KEY (");
                sbFs.append(sbRemoteCols.toString());
                sbFs.append(") REFERENCES ");
                // The referenced table is taken from the first key in the group, so all keys under
                // one name are expected to point at the same table.
                sbFs.append(qualifyName(fKeys.get(sKey).get(0).getReferencedTable()));
                sbFs.append("(");
                sbFs.append(sbLocalCols.toString());
                sbFs.append(")");
            }

            String strFs = sbFs.toString();
            sb.append(strFs + ";\n\n");
        }

        SqlStatementBuilder statement = newStatementBuilder();
        statement.appendSql(sb.toString());

        return statement.bindWithoutParams();
    }

    /**
     * Builds one ALTER TABLE ... DROP statement that names each foreign-key constraint once, in
     * sorted order. With no foreign keys the script is empty.
     */
    @Override
    public SqlScript dropForeignKeysStatement(String tableName) {
        StringBuilder sb = new StringBuilder();

        TableSchema tableDef = getTable(tableName);
        Map<String, List<ForeignKey>> fKeys = groupForeignKeysByName(tableDef);

        List<String> fKeyNames = new ArrayList<>(fKeys.keySet());
        Collections.sort(fKeyNames);

        if (!fKeyNames.isEmpty()) {
            sb.append("ALTER TABLE ");
            sb.append(qualifyName(tableDef.getName()));
            sb.append("\n");

            StringBuilder sbFs = new StringBuilder();

            // Tracks names already written, so a constraint shared by several keys is dropped only
            // once.
            Set<String> fKeyNamesDrop = new HashSet<>();

            for (String sKey : fKeyNames) {
                for (ForeignKey fk : fKeys.get(sKey)) {
                    String fKeyName = fk.getConstraintName();
                    if (!fKeyNamesDrop.contains(fKeyName)) {
                        if (sbFs.length() > 0) {
                            sbFs.append(",\n\t");
                        } else {
                            sbFs.append("DROP ");
                        }
                        sbFs.append("CONSTRAINT " + escapeIdentifier(fKeyName));
                        fKeyNamesDrop.add(fKeyName);
                    }
                }
            }

            String strFs = sbFs.toString();
            sb.append(strFs + ";\n\n");
        }

        SqlStatementBuilder statement = newStatementBuilder();
        statement.appendSql(sb.toString());

        return statement.bindWithoutParams();
    }

    /**
     * Wraps the text in single quotes, doubling each quote and writing a NUL character as a
     * backslash followed by 0, so O'Brien becomes 'O''Brien'. A null argument throws
     * NullPointerException when length() is called.
     */
    @Override
    public String escapeStringLiteral(String unsanitized) {
        final StringBuilder safe = new StringBuilder();
        safe.append('\'');
        for (int i = 0; i < unsanitized.length(); i++) {
            final char c = unsanitized.charAt(i);

            switch (c){
                case '\0':
                    safe.append("\\0");
                    break;
                case '\'':
                    safe.append("''");
                    break;
                default:
                    safe.append(c);
                    break;
            }
        }
        safe.append('\'');
        return safe.toString();
    }

    /**
     * Brackets the name and doubles each closing bracket inside it, so a]b becomes [a]]b].
     */
    @Override
    public String quoteIdentifier(String name) {
        String quote;
        quote = "[";

        return quote + name.replace("]", "]]") + "]";
    }

    @Override
    public String truncateIdentifier(String name) {
        // Remove problematic characters
        name = name.replace("\0", "?").replace("|", "?");

        // Fall back to a placeholder if no name is left
        if (name.length() == 0) {
            name = "?";
        }
        // Truncation runs after the empty check, so the result holds between 1 and maxIdentifierLength
        // characters.
        if (name.length() > maxIdentifierLength) {
            // For example, a 130-character name keeps only its first 128 characters.
            name = name.substring(0, maxIdentifierLength);
        }

        return name;
    }

    /**
     * A null payload becomes the keyword NULL without any visiting. Any other value is dispatched
     * through a new SqlServerValueFormatter, whose visit methods each return a String.
     */
    @Override
    public String toSqlLiteral(SqlValue value) {
        if (value.getValue() == null) {
            return "NULL";
        } else {
            return (String) value.accept(new SqlServerValueFormatter(this));
        }
    }

    /**
     * Encodes the bytes as uppercase hex after 0x, so {0x0A, 0xFF} gives 0x0AFF and an empty array
     * gives just 0x.
     */
    final String formatBinary(byte[] val) {
        String hexData = BaseEncoding.base16().upperCase().encode(val);
        return "0x" + hexData;
    }

    /**
     * Formats the date with milliseconds in UTC; the epoch gives 1970-01-01T00:00:00.000. A new
     * SimpleDateFormat is built on each call because instances of that class are not thread-safe.
     */
    static String formatDateTime(Date date) {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdfDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdfDateTime.format(date);
    }
}
