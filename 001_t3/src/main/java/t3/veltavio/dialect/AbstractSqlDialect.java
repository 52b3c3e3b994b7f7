package t3.veltavio.dialect;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import app.veltavio.SqlScript;
import app.veltavio.SqlStatement;
import t3.veltavio.tosql.ForeignKey;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableSchema;

/**
 * Registered tables are keyed by their raw name, and their escaped names are tracked separately.
 * Subclasses must set maxIdentifierLength before escaping anything, because truncation depends on
 * it and the field starts at 0.
 */
public abstract class AbstractSqlDialect {

    protected final SqlFormat sqlFormat;
    private final Map<String, TableSchema> tablesByName = new HashMap<>();
    private final Set<String> escapedTableNames = new HashSet<>();
    protected int maxIdentifierLength;
    protected int maxLabelLength;
    protected String catalog;
    protected String schema;

    public AbstractSqlDialect(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    public int getMaxIdentifierLength() {
        return maxIdentifierLength;
    }

    public int getMaxLabelLength() {
        return maxLabelLength;
    }

    /**
     * Catalog and schema are prefixed only when non-empty, each escaped on its own. Example with
     * PostgreSQL quoting: c, s, t gives "c"."s"."t".
     */
    final String qualifyName(String name) {
        String qualified = "";
        if (!Strings.isNullOrEmpty(catalog)) {
            qualified += escapeIdentifier(catalog) + ".";
        }
        if (!Strings.isNullOrEmpty(schema)) {
            qualified += escapeIdentifier(schema) + ".";
        }
        return qualified + escapeIdentifier(name);
    }

    public final void setCatalogAndSchema(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public final void registerTable(TableSchema table) {
        Preconditions.checkNotNull(table);
        String hashedName = escapeIdentifier(table.getName());

        // Two different raw names can escape to the same identifier once truncated, so both the
        // raw and the escaped name are checked.
        if (tablesByName.containsKey(table.getName())) {
            throw new IllegalArgumentException("A table with the name " + hashedName + " already exists.");
        }
        if (escapedTableNames.contains(hashedName)) {
            throw new IllegalArgumentException("A table with the name " + hashedName + " already exists.");
        }

        long uniqueColumns = table.getColumns().stream()
            .map(x -> escapeIdentifier(x.getName()))
            .distinct()
            .count();
        // Columns whose names become equal after truncation are rejected.
        if (table.getColumns().size() != uniqueColumns) {
            throw new IllegalArgumentException("The given schema has column name collisions after "
                + "applying MySQL identifier escaping.");
        }

        // Both sets are updated only after every check passes, so a rejected table leaves no
        // trace.
        tablesByName.put(table.getName(), table);
        escapedTableNames.add(hashedName);
    }

    protected final TableSchema getTable(String nonHashedTableName) {
        Preconditions.checkNotNull(nonHashedTableName);
        final TableSchema schema = tablesByName.get(nonHashedTableName);

        // An unregistered name throws instead of returning null.
        if (schema == null) {
            throw new IllegalArgumentException("Table with name " + escapeIdentifier(nonHashedTableName)
                + " was not registered with this pipeline.");
        }

        return schema;
    }

    /**
     * Creates a statement that creates a table, excluding any foreign key constraints.
     * <p>
     * Constraints must be added separately.
     * 
     * @param tableName A registered table name that is to be created.
     * @return A script to create the table.
     */
    public abstract SqlScript createTableStatement(String tableName);

    public abstract SqlStatement insertStatement(String tableName, List<String> columns);

    public abstract SqlStatement selectStatement(String tableName, List<String> whereColumns, List<String> selectColumns,
        int maxRows);

    public SqlStatement selectStatement(String tableName, List<String> whereColumns, List<String> selectColumns) {
        // -1 asks for no row limit; the PostgreSQL generator adds LIMIT only for positive values.
        return selectStatement(tableName, whereColumns, selectColumns, -1);
    }

    public String selectAllStatement(String tableName) {
        Preconditions.checkNotNull(tableName);
        // The result has no trailing semicolon or newline, unlike the builder-based statements.
        return "SELECT * FROM " + qualifyName(tableName);
    }
    
    public abstract SqlScript dropTableStatement(String tableName, boolean verifyExistence, boolean cascade);
    
    /**
     * Generates a statement that adds all foreign key constraints
     * of this table.
     */
    public SqlScript addForeignKeysStatement(String tableName) {
        final TableSchema table = getTable(tableName);
        final Map<String, List<ForeignKey>> foreignKeyColumnsByTable = groupForeignKeysByName(table);
        final List<String> referencedTables = new ArrayList<>(foreignKeyColumnsByTable.keySet());
        // Sorting makes the clause order independent of the map's iteration order.
        Collections.sort(referencedTables);

        // If the table has no foreign key constraints, the script is empty.
        final StringBuilder foreignKeyScript = new StringBuilder();
        if (!referencedTables.isEmpty()) {
            foreignKeyScript.append("ALTER TABLE ");
            foreignKeyScript.append(qualifyName(table.getName()));
            foreignKeyScript.append("\n");

            final StringBuilder foreignKeyStatements = new StringBuilder();
            for (String referencedTable : referencedTables) {
                final Map<String, List<ForeignKey>> keysByConstraint = new LinkedHashMap<>();
                for (ForeignKey k : foreignKeyColumnsByTable.get(referencedTable)) {
                    keysByConstraint.computeIfAbsent(k.getConstraintName(), n -> new ArrayList<>()).add(k);
                }
                for (List<ForeignKey> keys : keysByConstraint.values()) {
                    final StringBuilder foreignKeyColumns = new StringBuilder();
                    final StringBuilder referencingKeyColumns = new StringBuilder();

                    String constraintName = "";
                    // Keys pointing at one table with the same constraint name form a single
                    // clause, with columns in schema order. Example: a→t.x and b→t.y give FOREIGN
                    // KEY ("a", "b") REFERENCES "t"("x", "y").
                    for (ForeignKey key : keys) {
                        if (foreignKeyColumns.length() > 0) {
                            foreignKeyColumns.append(", ");
                        }
                        if (referencingKeyColumns.length() > 0) {
                            referencingKeyColumns.append(", ");
                        }
                        constraintName = key.getConstraintName();
                        foreignKeyColumns.append(escapeIdentifier(key.getColumnName()));
                        referencingKeyColumns.append(escapeIdentifier(key.getReferencedColumn()));
                    }

                    final String key = constraintName;
                    if (foreignKeyStatements.length() > 0) {
                        foreignKeyStatements.append(",\n");
                    }
                    foreignKeyStatements.append("ADD CONSTRAINT " + escapeIdentifier(key));
                    foreignKeyStatements.append(" ");
                    foreignKeyStatements.append("FOREIGN KEY (");
                    foreignKeyStatements.append(foreignKeyColumns.toString());
                    foreignKeyStatements.append(") REFERENCES ");
                    foreignKeyStatements.append(qualifyName(referencedTable));
                    foreignKeyStatements.append("(");
                    foreignKeyStatements.append(referencingKeyColumns.toString());
                    foreignKeyStatements.append(")");
                }
            }
            foreignKeyScript.append(foreignKeyStatements.toString() + ";\n\n");
        }
        // With no foreign keys the returned script is empty.
        final SqlStatementBuilder builder = newStatementBuilder();
        builder.appendSql(foreignKeyScript.toString());
        return builder.bindWithoutParams();
    }
    
    public SqlScript dropForeignKeysStatement(String tableName) {
        final StringBuilder foreignKeyScript = new StringBuilder();
        final TableSchema table = getTable(tableName);
        final Map<String, List<ForeignKey>> foreignKeyColumnsByTable = groupForeignKeysByName(table);
        final List<String> referencedTables = new ArrayList<>(foreignKeyColumnsByTable.keySet());
        Collections.sort(referencedTables);

        if (!referencedTables.isEmpty()) {
            foreignKeyScript.append("ALTER TABLE ");
            foreignKeyScript.append(qualifyName(table.getName()));
            foreignKeyScript.append("\n");

            final StringBuilder foreignKeyStatements = new StringBuilder();
            final Set<String> processedTables = new HashSet<>();
            for (String referencedTable : referencedTables) {
                final List<ForeignKey> keys = foreignKeyColumnsByTable.get(referencedTable);
                for (ForeignKey key : keys) {
                    String constraintName = key.getConstraintName();

                    // Each constraint name is dropped only once, even when several columns carry
                    // it.
                    if (processedTables.contains(constraintName)) {
                        continue;
                    }

                    if (foreignKeyStatements.length() > 0) {
                        foreignKeyStatements.append(",\n");
                    }
                    foreignKeyStatements.append("DROP CONSTRAINT " + escapeIdentifier(constraintName));
                    processedTables.add(constraintName);
                }
            }
            foreignKeyScript.append(foreignKeyStatements.toString() + ";\n\n");
        }
        final SqlStatementBuilder builder = newStatementBuilder();
        builder.appendSql(foreignKeyScript.toString());
        return builder.bindWithoutParams();
    }

    protected final String nativeSqlType(SqlType type) {
        return type.toNativeSqlType(sqlFormat);
    }

    protected final SqlStatementBuilder newStatementBuilder() {
        return new SqlStatementBuilder(this);
    }

    /**
     * The first name is used as is; later clashes try name_2, name_3 and so on. Example: id, id
     * gives "id", "id_2". Every returned name is added to usedNames.
     */
    protected final String uniqueIdentifier(Set<String> usedNames, String name) {
        String escapedName = escapeIdentifier(name);
        int i = 1;
        while (usedNames.contains(escapedName)) {
            i++;
            escapedName = escapeIdentifier(name + "_" + i);
        }
        usedNames.add(escapedName);
        return escapedName;
    }

    /**
     * Only ForeignKey columns are kept. They are grouped by referenced table name, and each list
     * keeps column order.
     */
    protected final Map<String, List<ForeignKey>> groupForeignKeysByName(TableSchema table) {
        return table.getColumns().stream()
                .filter(ForeignKey.class::isInstance)
                .map(ForeignKey.class::cast)
                .collect(Collectors.groupingBy(ForeignKey::getReferencedTable));
    }

    public SqlScript addForeignKeyStatement(
        String constraintName,
        String nativeTableName,
        List<String> foreignKeyColumns, // Originating table columns in constraint
        String referencedTableName, // Connected table
        List<String> referencedColumns // Referred columns in connected table
    ) {
        // The text is built each time toSqlString runs, so later changes to the lists show up.
        // Table names are escaped but not qualified with catalog or schema. There is no semicolon.
        return () -> {
            return
                " ALTER TABLE " +
                escapeIdentifier(nativeTableName) +
                " ADD CONSTRAINT " +
                escapeIdentifier(constraintName) +
                " FOREIGN KEY (" +
                foreignKeyColumns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")) +
                ") REFERENCES " +
                escapeIdentifier(referencedTableName) +
                "(" +
                referencedColumns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")) +
                ") ";
        };
    }

    public SqlScript dropConstraintStatement(String tableName, String constraintName) {
        // Like addForeignKeyStatement, the table name is not qualified, and the text carries a
        // leading space and no semicolon.
        return () -> {
            return
                " ALTER TABLE " +
                escapeIdentifier(tableName) +
                " DROP CONSTRAINT " +
                escapeIdentifier(constraintName);
        };
    }

    /**
     * Encodes a String as a string literal that can be used within a statement.
     * 
     * Implementers should also pay attention to the behavior for null-characters within a string.
     */
    public abstract String escapeStringLiteral(String value);

    /**
     * Quotes an identifier. This method should not call
     * {@link #truncateIdentifier(String)} or {@link #escapeIdentifier(String)}.
     * 
     * Note that this method does not add the schema or catalog to an identifier.
     */
    public abstract String quoteIdentifier(String identifier);

    /**
     * Modifies an arbitrary Unicode String to a valid identifier that never has more than
     * {@code maxIdentifierLength} characters and has at least one character.
     * 
     * @see #escapeIdentifier(String)
     */
    public abstract String truncateIdentifier(String identifier);

    /**
     * Escapes and quotes an identifier such that it can be used as a table name or alias.
     * 
     * This invokes {@link #truncateIdentifier(String)} and {@link #quoteIdentifier(String)}.
     */
    public final String escapeIdentifier(String identifier) {
        // Truncation runs before quoting, so the limit applies to the unquoted text. Example: a
        // 70-character name keeps 63 characters plus 2 quotes.
        return quoteIdentifier(truncateIdentifier(identifier));
    }
    
    /**
     * Converts a single value to a SQL statement that is usable as a literal.
     */
    public abstract String toSqlLiteral(SqlValue value);
    
    /**
     * Returns an optional statement that sets the string-handling settings
     * of this database.
     */
    public Optional<SqlScript> getSetupStatement() {
        // By default no setup statement is needed.
        return Optional.empty();
    }
}
