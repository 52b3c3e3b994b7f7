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


    public SqlServerDialect(SqlFormat sqlFormat) {
        super(sqlFormat);
        // Both name and identifier lengths are capped at 128 characters.
        maxNameLength = 128;
        maxIdentifierLength = 128;
    }

    @Override
    public SqlScript createTable(String tableName) {
        Preconditions.checkNotNull(tableName);
        TableSchema tableSchema = getTableSchema(tableName);

        StatementBuilder builder = newStatement();

        HashSet<String> names = new HashSet<>();
        // Slot i receives the escaped name of the i-th primary key column, so key order follows
        // getPrimaryKey, not column order.
        String[] pkeySchema = new String[tableSchema.getPrimaryKey().size()];

        builder.append("CREATE TABLE ");
        builder.append(quoteTableName(tableSchema.getName()));
        builder.append(" (");

        boolean wroteCol = false;
        for (SqlColumn column : (List<SqlColumn>) tableSchema.getColumns()) {
            // Deduplicates against names already used in this table; the result is stored on the
            // column so later statements use the same name.
            String qName = uniqueColumnName(names, column.getName());
            column.setEscapedName(qName);

            if (wroteCol) {
                builder.append(",");
            }
            builder.append("\n    ");
            builder.append(qName);
            builder.append(" ");
            builder.append(formatType(column.getSqlType()));
            if (!column.isNullable()) {
                builder.append(" NOT NULL");
            }
            if (column.isAutoIncrement()) {
                // Identity starts at 1 and increments by 1.
                builder.append(" IDENTITY(1,1)");
            }

            for (int i = 0; i < tableSchema.getPrimaryKey().size(); i++) {
                // Identity comparison: the primary key list must hold the same column objects as
                // getColumns, or its slot stays null.
                if (tableSchema.getPrimaryKey().get(i) == column) {
                    pkeySchema[i] = qName;
                }
            }
            wroteCol = true;
        }

        // Only logged; a null slot is still joined into the clause as the text "null".
        if (Arrays.stream(pkeySchema).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
        }

        if (pkeySchema.length > 0) {
            builder.append(",\n    PRIMARY KEY (" + (Arrays.stream(pkeySchema).collect(Collectors.joining(", "))) + ")");
        }

        builder.append("\n);\n\n");

        return builder.bindWithoutParams();
    }

    @Override
    public SqlStatement buildInsert(String table, List columnNames) {
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(columnNames);

        StatementBuilder statement = newStatement();

        statement.append("INSERT INTO ");
        statement.append(quoteTableName(table));
        statement.append(" (");

        statement.append((String) columnNames.stream()
                .map(this::quoteName)
                .collect(Collectors.joining(", ")));

        statement.append(")\n");
        statement.append("    VALUES\n");
        statement.append("        (");

        // One placeholder per column, in the same order as the column list.
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                statement.append(", ");
            }
            statement.appendParameter();
        }

        statement.append(");\n");

        return statement;
    }

    @Override
    public SqlScript buildDropTable(
            String tableName,
            boolean omitIfNotExist,
            boolean dropAssociatedKeys
    ) {
        Preconditions.checkNotNull(tableName);

        StatementBuilder statement = newStatement();

        // When omitIfNotExist is false, an IF EXISTS guard is placed directly ahead of the same
        // DROP statement appended below.
        if (!omitIfNotExist) {
            String sql = "IF EXISTS (SELECT * FROM ";
            if (databaseName != null) {
                // Scopes the INFORMATION_SCHEMA lookup to a named database when one is set.
                String dbName = databaseName;
                sql += quoteName(dbName) + ".";
            }

            sql += "INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = "
                    + escapeString(tableName) + " AND TABLE_SCHEMA="
                    + escapeString(schemaName != null ? schemaName : "dbo")
                    + ") ";
            statement.append(sql);

        }

        statement.append("DROP TABLE " + quoteTableName(tableName) + ";\n");

        return statement.bindWithoutParams();
    }

    @Override
    public SqlStatement buildSelect(
            String table,
            List whereCols,
            List selectCols,
            int limit
    ) {
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(whereCols);
        Preconditions.checkNotNull(selectCols);

        if (selectCols.isEmpty()) {
            throw new IllegalArgumentException("A query requires at least one result column.");
        }

        StatementBuilder statement = newStatement();

        statement.append("SELECT ");

        // SQL Server limits rows with TOP after SELECT, e.g. limit 10 gives "SELECT TOP 10 ...";
        // zero or negative adds nothing.
        if (limit > 0) {
            statement.append("TOP ");
            statement.append(limit + " ");
        }

        statement.append((String) selectCols.stream()
                .map(this::quoteName)
                .collect(Collectors.joining(", ")));

        statement.append(" FROM " + quoteTableName(table));

        if (!whereCols.isEmpty()) {
            statement.append(" WHERE\n    ");
        }

        boolean written = false;
        for (Object whereCol1 : whereCols) {
            String whereCol = (String) whereCol1;

            if (written) {
                statement.append(" AND\n    ");
            }

            statement.append("(");
            statement.append(quoteName(whereCol));
            statement.append(" = ");
            statement.appendParameter();
            statement.append(")");

            written = true;
        }
        statement.append(";\n");
        return statement;
    }

    @Override
    public SqlScript buildAddForeignKeys(String tableName) {
        TableSchema tableDef = getTableSchema(tableName);
        Map<String, List<ForeignKey>> fKeys = foreignKeysByTable(tableDef);

        List<String> fKeyNames = new ArrayList<>(fKeys.keySet());
        Collections.sort(fKeyNames);

        StringBuilder sb = new StringBuilder();
        // A table without foreign keys yields an empty script.
        if (!fKeyNames.isEmpty()) {
            sb.append("ALTER TABLE ");
            sb.append(quoteTableName(tableDef.getName()));
            sb.append("\n");

            StringBuilder sbFs = new StringBuilder();
            for (String sKey : fKeyNames) {
                StringBuilder sbRemoteCols = new StringBuilder();
                StringBuilder sbLocalCols = new StringBuilder();

                String fKeyName = "";
                // All keys grouped under one referenced table form one constraint; the last key's
                // constraint name is used.
                for (ForeignKey fk : fKeys.get(sKey)) {
                    if (sbRemoteCols.length() > 0) {
                        sbRemoteCols.append(", ");
                    }
                    if (sbLocalCols.length() > 0) {
                        sbLocalCols.append(", ");
                    }

                    fKeyName = fk.getConstraintName();

                    sbRemoteCols.append(fk.getColumnName());
                    sbLocalCols.append(fk.getReferencedColumnName());
                }

                String fKeyName2 = fKeyName;

                if (sbFs.length() > 0) {
                    // A single ADD precedes a comma-separated list of constraints within one ALTER
                    // TABLE.
                    sbFs.append(",\n\t");
                } else {
                    sbFs.append("ADD ");
                }
                sbFs.append("CONSTRAINT " + quoteName(fKeyName2));
                sbFs.append(" ");
                sbFs.append("FOREIGN KEY (");
                sbFs.append(sbRemoteCols.toString());
                sbFs.append(") REFERENCES ");
                sbFs.append(quoteTableName(sKey));
                sbFs.append("(");
                // The referenced columns are joined first and then quoted as one name, so "a, b"
                // becomes [a, b].
                sbFs.append(quoteName(sbLocalCols.toString()));
                sbFs.append(")");
            }

            String strFs = sbFs.toString();
            sb.append(strFs + ";\n\n");
        }

        StatementBuilder statement = newStatement();
        statement.append(sb.toString());

        return statement.bindWithoutParams();
    }

    @Override
    public SqlScript buildDropForeignKeys(String tableName) {
        StringBuilder sb = new StringBuilder();

        TableSchema tableDef = getTableSchema(tableName);
        Map<String, List<ForeignKey>> fKeys = foreignKeysByTable(tableDef);

        List<String> fKeyNames = new ArrayList<>(fKeys.keySet());
        Collections.sort(fKeyNames);

        if (!fKeyNames.isEmpty()) {
            sb.append("ALTER TABLE ");
            sb.append(quoteTableName(tableDef.getName()));
            sb.append("\n");

            StringBuilder sbFs = new StringBuilder();

            // A constraint spanning several columns appears once per column; this set drops each
            // name only once.
            Set<String> fKeyNamesDrop = new HashSet<>();

            for (String sKey : fKeyNames) {
                for (ForeignKey fk : fKeys.get(sKey)) {
                    String fKeyName = fk.getConstraintName();
                    if (!fKeyNamesDrop.contains(fKeyName)) {
                        if (sbFs.length() > 0) {
                            sbFs.append(",\n\t");
                        } else {
                            // A single DROP precedes a comma-separated list of CONSTRAINT entries.
                            sbFs.append("DROP ");
                        }
                        sbFs.append("CONSTRAINT " + quoteName(fKeyName));
                        fKeyNamesDrop.add(fKeyName);
                    }
                }
            }

            String strFs = sbFs.toString();
            sb.append(strFs + ";\n\n");
        }

        StatementBuilder statement = newStatement();
        statement.append(sb.toString());

        return statement.bindWithoutParams();
    }

    @Override
    public String escapeString(String unsanitized) {
        final StringBuilder safe = new StringBuilder();
        safe.append('\'');
        for (int i = 0; i < unsanitized.length(); i++) {
            final char c = unsanitized.charAt(i);

            switch (c){
                case '\0':
                    // A NUL character is written as backslash and "0"; single quotes are doubled,
                    // e.g. it's becomes 'it''s'.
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

    @Override
    public String quoteIdentifier(String name) {
        String quote;
        quote = "[";

        // Only the closing bracket needs doubling, e.g. a]b becomes [a]]b].
        return quote + name.replace("]", "]]") + "]";
    }

    @Override
    public String sanitizeName(String name) {
        // Remove problematic characters
        name = name.replace("\0", "?").replace("|", "?");

        // Fall back to a placeholder if no name is left
        if (name.length() == 0) {
            name = "?";
        }
        // Truncation runs after the empty check, so the result holds between 1 and maxNameLength
        // characters.
        if (name.length() > maxNameLength) {
            name = name.substring(0, maxNameLength);
        }

        return name;
    }

    @Override
    public String formatValue(SqlValue value2) {
        // A null value gives the literal NULL before any visitor is called.
        if (value2.getValue() == null) {
            return "NULL";
        } else {
            return (String) value2.accept(new SqlServerValueFormatter(this));
        }
    }

    final String formatBinary(byte[] val) {
        // Hex literal without quotes, e.g. bytes 0x0A 0xFF give 0x0AFF; an empty array gives 0x.
        String hexData = BaseEncoding.base16().upperCase().encode(val);
        return "0x" + hexData;
    }

    static String formatDateTime(Date date) {
        // ISO form with a T separator and millisecond precision, always in UTC.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdfDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdfDateTime.format(date);
    }
}
