package t3.veltavio.dialect;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import app.veltavio.SqlScript;
import app.veltavio.SqlStatement;
import t3.veltavio.tosql.SqlColumn;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableSchema;

public class PostgreSqlGenerator extends AbstractSqlDialect {

    public PostgreSqlGenerator(SqlFormat sqlFormat) {
        super(sqlFormat);
        maxIdentifierLength = 63; // PostgreSQL's identifier length limit
        maxLabelLength = 63;
    }

    @Override
    public SqlScript createTableStatement(String tableName) {
        Preconditions.checkNotNull(tableName);

        final TableSchema table = getTable(tableName);
        final SqlStatementBuilder createStatement = newStatementBuilder();
        final Set<String> completedColumns = new HashSet<>();
        final String[] generatedPrimaryKey = new String[table.getPrimaryKey().size()];

        createStatement.appendSql("CREATE TABLE ");
        createStatement.appendSql(qualifyName(table.getName()));
        createStatement.appendSql(" (");

        boolean hasMoreColumns = false;
        for (SqlColumn column : table.getColumns()) {
            final String uniqueColumnName = uniqueIdentifier(completedColumns, column.getName());
            column.setEscapedName(uniqueColumnName);

            if (hasMoreColumns) {
                createStatement.appendSql(",");
            }
            hasMoreColumns = true;

            createStatement.appendSql("\n    ");
            createStatement.appendSql(uniqueColumnName);
            createStatement.appendSql(" ");

            if (column.isAutoIncrement()) {
                switch (column.getSqlType()) {
                    case INT32:
                        createStatement.appendSql("SERIAL");
                        break;
                    case INT64:
                        createStatement.appendSql("BIGSERIAL");
                        break;
                    default:
                        throw new IllegalArgumentException("Only integer columns can be auto-incremented.");
                }
            } else {
                final String columnType = nativeSqlType(column.getSqlType());
                createStatement.appendSql(columnType);

                if (!column.isNullable()) {
                    createStatement.appendSql(" NOT NULL");
                }
            }

            for (int i = 0; i < table.getPrimaryKey().size(); i++) {
                if (table.getPrimaryKey().get(i) == column) {
                    generatedPrimaryKey[i] = uniqueColumnName;
                }
            }
        }

        if (Arrays.stream(generatedPrimaryKey).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all columns of the primary key");
        }

        if (generatedPrimaryKey.length > 0) {
            String pkClause = Arrays.stream(generatedPrimaryKey).collect(Collectors.joining(", "));
            createStatement.appendSql(",\n    PRIMARY KEY (" + pkClause + ")");
        }

        createStatement.appendSql("\n" + ");" + "\n\n");

        return createStatement.bindWithoutParams();
    }

    @Override
    public SqlStatement insertStatement(String tableName, List<String> columns) {
        Preconditions.checkNotNull(tableName);
        Preconditions.checkNotNull(columns);

        final SqlStatementBuilder sqlBuilder = newStatementBuilder();
        sqlBuilder.appendSql("INSERT INTO ");
        sqlBuilder.appendSql(qualifyName(tableName));
        sqlBuilder.appendSql(" (");

        String columnNames = columns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", "));
        sqlBuilder.appendSql(columnNames);
        sqlBuilder.appendSql(")\n");
        sqlBuilder.appendSql("    VALUES\n");
        sqlBuilder.appendSql("        (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sqlBuilder.appendSql(", ");
            }
            sqlBuilder.appendPlaceholder();
        }
        sqlBuilder.appendSql(");\n");

        return sqlBuilder;
    }

    @Override
    public SqlScript dropTableStatement(String tableName, boolean verifyExistence, boolean cascade) {
        Preconditions.checkNotNull(tableName);
        String cascadeStr = "";
        if (cascade) {
            cascadeStr = " CASCADE";
        }
        final SqlStatementBuilder sqlBuilder = newStatementBuilder();
        sqlBuilder.appendSql(
            "DROP TABLE " + (verifyExistence?"":"IF EXISTS ") + qualifyName(tableName) + cascadeStr + ";\n");
        return sqlBuilder.bindWithoutParams();
    }

    @Override
    public SqlStatement selectStatement(String tableName, List<String> whereColumns, List<String> selectColumns,
        int maxRows) {
        Preconditions.checkNotNull(tableName);
        Preconditions.checkNotNull(whereColumns);
        Preconditions.checkNotNull(selectColumns);

        if (selectColumns.isEmpty()) {
            throw new IllegalArgumentException("A query requires at least one result column.");
        }

        final SqlStatementBuilder sqlBuilder = newStatementBuilder();
        sqlBuilder.appendSql("SELECT ");
        String columnNames = selectColumns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", "));
        sqlBuilder.appendSql(columnNames);
        sqlBuilder.appendSql(" FROM " + qualifyName(tableName));
        if (!whereColumns.isEmpty()) {
            sqlBuilder.appendSql(" WHERE\n    ");
        }

        boolean isFirst = true;
        for (String columnName : whereColumns) {
            if (!isFirst) {
                sqlBuilder.appendSql(" AND\n    ");
            }
            isFirst = false;
            sqlBuilder.appendSql("(");
            sqlBuilder.appendSql(escapeIdentifier(columnName));
            sqlBuilder.appendSql(" = ");
            sqlBuilder.appendPlaceholder();
            sqlBuilder.appendSql(")");
        }

        if (maxRows > 0) {
            sqlBuilder.appendSql(" LIMIT ");
            sqlBuilder.appendSql("" + maxRows);
        }

        sqlBuilder.appendSql(";\n");
        return sqlBuilder;
    }

    @Override
    public String escapeStringLiteral(String literal) {
        StringBuilder builder = new StringBuilder();
        builder.append('\'');
        for (int i = 0; i < literal.length(); ++i) {
            char c = literal.charAt(i);
            switch (c) {
                case '\'':
                    builder.append("''");
                    break;
                case '\0':
                    // Turn the 0-character into the text "\0"
                    builder.append("\\0");
                    break;
                default:
                    builder.append(c);
            }
        }
        builder.append('\'');
        return builder.toString();
    }

    @Override
    public String quoteIdentifier(String identifier) {
        // Double quotes inside a quoted identifier are escaped by doubling them
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    @Override
    public String truncateIdentifier(String identifier) {
        String truncated = identifier.replace("\u0000", "?");

        if (truncated.length() == 0) {
            truncated = "?";
        }
        if (truncated.length() > maxIdentifierLength) {
            truncated = truncated.substring(0, maxIdentifierLength);
        }

        return truncated;
    }

    @Override
    public String toSqlLiteral(SqlValue value) {
        if (value.getValue() == null) {
            return "NULL";
        } else {
            return value.accept(new SqlLiteralVisitor(this));
        }
    }

    final String toHexLiteral(byte[] bytes) {
        return "E'\\\\x" + BaseEncoding.base16().upperCase().encode(bytes) + "'";
    }

    static String formatTimestamp(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    @Override
    public Optional<SqlScript> getSetupStatement() {
        return Optional.of(() -> {
            return "SET NAMES 'utf8';\n\n";
        });
    }

}
