package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.SqlScript;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableSchema;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlCell;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.model.SqlRow;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.model.SqlRowSet;

/**
 * Generates SQL table creation, relation definition, and data insert statements
 * for export operations.
 *
 * This class coordinates schema-aware statement generation by:
 * <ul>
 *   <li>Creating and dropping relational tables</li>
 *   <li>Applying foreign key constraints via ALTER TABLE statements</li>
 *   <li>Generating ordered INSERT statements respecting referential integrity</li>
 * </ul>
 *
 * The resulting statements are returned as {@link ExportTaskContext} instances,
 * enabling reversible writes where applicable.
 *
 */
public class SqlStatementBuilder {

    /**
     * The export source providing structured representations of schema and data.
     */
    private final ExportSource source;

    /**
     * The SQL dialect used to generate format-specific syntax.
     */
    private final AbstractSqlDialect statementBuilder;

    /**
     * Initializes the planner with a specific export source.
     *
     * The builder is configured using settings from the source.
     *
     * @param source the structured export source
     */
    public SqlStatementBuilder(ExportSource source) {
        // The dialect is created once from the source settings and shared by every build method;
        // the alter and insert builders depend on the tables it registers.
        this.source = source;
        AbstractSqlDialect fmt = source.getSettings().getSqlFormat().createStatementBuilder();
        this.statementBuilder = fmt;
    }

    /**
     * Builds the CREATE TABLE statements for all tables in the source.
     * <p>
     * Includes both regular and foreign key columns, and records the offset of
     * each column within the CREATE TABLE statement.
     * </p>
     *
     * @return a list of executable CREATE TABLE tasks with reverse DROP TABLE tasks
     */
    public List buildCreateTables() {
        // Each table yields one task, and the dialect keeps every schema registered here, so
        // buildAlterTables must run after this method.
        List planned = new ArrayList<>();

        for (SqlTable table : source.getTables()) {
            String tableName = table.getName();
            TableSchema schema = new TableSchema(tableName);
            Set<String> constraintNames = new HashSet<>();

            for (SqlColumn column : table.getColumns()) {
                String columnName = column.getName();
                if (column.isForeignKey()) {
                    ForeignKeyColumn foreignKeyColumn = (ForeignKeyColumn) column;
                    SqlColumn referencedColumn = foreignKeyColumn.getReferencedColumn();
                    String referencedTable = referencedColumn.getTable().getName();
                    String constraintName = source.foreignKeyName(tableName, referencedTable);
                    // A further key to the same table gets a constraint of its own.
                    if (!constraintNames.add(constraintName)) {
                        constraintName += "_" + columnName;
                    }

                    // Foreign key columns start nullable; the not-null check below then overrides
                    // this for both kinds of column.
                    schema.addColumn(columnName, column.getSqlType(), referencedTable, referencedColumn.getName(), constraintName)
                            .setNullable(true);
                } else {
                    schema.addColumn(columnName, column.getSqlType());
                }

                if (column.isNotNull()) {
                    schema.findColumn(columnName).ifPresent(c -> c.setNullable(false));
                }
            }

            schema.setPrimaryKey(table.getPrimaryKey().getName());

            statementBuilder.registerTable(schema);

            SqlScript createTable = statementBuilder.createTableStatement(tableName);
            // The reverse task drops the table again; buildDropTables passes false and the cascade
            // choice in these two flags instead.
            SqlScript dropTable = statementBuilder.dropTableStatement(tableName, true, false);

            // Maps each column to the offset of the first occurrence of its quoted name in the
            // CREATE text. For CREATE TABLE "t" ("id" INT) the column id maps to 18. Columns whose
            // quoted name is absent are left out.
            Map optLocs = new HashMap<>();
            String tableInsert = createTable.toSqlString();
            for (SqlColumn column : table.getColumns()) {
                int optIndex = tableInsert.indexOf(statementBuilder.quoteIdentifier(column.getName()));
                if (optIndex < 0) {
                    continue;
                }

                optLocs.put(column, optIndex);
            }

            planned.add(
                    new ExportTaskContext(
                            StatementKind.CREATE_TABLE,
                            createTable,
                            dropTable,
                            table,
                            optLocs
                    )
            );
        }

        return planned;
    }

    /**
     * Builds the ALTER TABLE statements to add foreign key constraints.
     * <p>
     * The relations of the source are linked before the statements are built.
     * </p>
     *
     * @return a list of executable ALTER TABLE tasks with reverse DROP FOREIGN KEY tasks
     */
    public List buildAlterTables() {

        // Runs on every call, before any foreign key statement is generated.
        source.linkRelations();

        List planned = new ArrayList<>();

        for (SqlTable table : source.getTables()) {
            String tableName = table.getName();

            SqlScript alterAddFks = statementBuilder.addForeignKeysStatement(tableName);
            SqlScript alterDropFks = statementBuilder.dropForeignKeysStatement(tableName);

            // Tables without foreign keys produce an empty script and get no task.
            if (!alterAddFks.toSqlString().isEmpty()) {
                planned.add(
                        new ExportTaskContext(
                                StatementKind.ALTER_TABLE,
                                alterAddFks,
                                alterDropFks,
                                table,
                                Collections.emptyMap()
                        )
                );
            }
        }

        return planned;
    }

    /**
     * Builds the DROP TABLE statements for all tables in the source.
     *
     * @param cascade whether to apply CASCADE constraints to the drop statement
     * @return a list of executable DROP TABLE statements
     */
    public List buildDropTables(boolean cascade) {

        List planned = new ArrayList<>();

        for (SqlTable table : source.getTables()) {

            String tableName = table.getName();
            SqlScript dropTable = statementBuilder.dropTableStatement(tableName, false, cascade);

            // An empty drop script adds no task; drop tasks never carry a reverse.
            if (!dropTable.toSqlString().isEmpty()) {
                planned.add(
                        new ExportTaskContext(
                                StatementKind.DROP_TABLE,
                                dropTable,
                                null,
                                table,
                                Collections.emptyMap()
                        )
                );
            }
        }

        return planned;
    }

    /**
     * Recursively collects row records in dependency order by following foreign key references.
     *
     * @param mapping the mapped data to insert
     * @param record the initial row to resolve dependencies for
     * @param ordered the output list of records in insert order
     * @param visited a set of already-processed records
     */
    private void collectDependencies(RecordMapping mapping, SqlRow record, List ordered, Set visited) {
        // A record joins visited on entry, so it appears in ordered once and, outside reference
        // cycles, after every record it refers to.
        if (!visited.add(record)) {
            return;
        }

        for (SqlColumn cdef : record.getCells().keySet()) {
            if (!cdef.isForeignKey()) {
                continue;
            }

            ForeignKeyColumn fk = (ForeignKeyColumn) cdef;
            SqlCell value = record.getCells().get(fk);
            // A null foreign key value has no referenced row that must be inserted first.
            if (value == null) {
                continue;
            }

            SqlTable referencedTable = fk.getReferencedTable();
            // The referenced table must be present in the mapping; a missing table mapping fails
            // here with a NullPointerException.
            SqlRowSet referenced = mapping.getTableMappings().get(referencedTable);
            SqlRow referencedRecord = referenced.findRow(value);
            assert referencedRecord != null;

            collectDependencies(mapping, referencedRecord, ordered, visited);
        }

        // Added after its dependencies, so parents precede children: if B references A, the order
        // is A, B.
        ordered.add(record);
    }

    /**
     * Builds an INSERT statement for a specific row record.
     *
     * @param tableMapping the mapped representation of the table
     * @param row the row to convert into a statement
     * @return an export task for the insert statement
     */
    private ExportTaskContext buildInsert(SqlRowSet tableMapping, SqlRow row) {
        // Names and values are built in the table's column order, one entry each, so they stay
        // aligned by index.
        List names = new ArrayList<>();
        List values = new ArrayList<>();

        Map rowVals = row.getCells();
        for (SqlColumn column : tableMapping.getTable().getColumns()) {
            names.add(column.getName());

            SqlCell value = (SqlCell) rowVals.get(column);
            if (null != value) {
                values.add(value.getSqlValue());
            } else {
                // A missing value is bound as a typed SQL NULL instead of leaving the column out.
                values.add(new SqlValue(column.getSqlType(), null));
            }
        }

        String insertTable = tableMapping.getTable().getName();
        SqlScript insertTasks = statementBuilder.insertStatement(insertTable, names)
                .bind(values);

        return new ExportTaskContext(
                StatementKind.INSERT_INTO,
                insertTasks,
                null,
                tableMapping.getTable(),
                Collections.emptyMap()
        );
    }

    /**
     * Builds INSERT statements for all rows in the mapped dataset.
     * <p>
     * Insert order is determined by resolving dependencies through foreign key relations.
     * </p>
     *
     * @param mapping the data to insert
     * @return a list of ordered insert tasks
     */
    public List buildInserts(RecordMapping mapping) {

        // One visited set spans all tables, so a row referenced by several rows is inserted once.
        Set visited = new HashSet<>();
        List orderedRecords = new ArrayList<>();
        List plannedInserts = new ArrayList<>();

        // Tables are walked in source order, but dependency resolution can pull rows of later
        // tables ahead.
        for (SqlTable table : source.getTables()) {
            SqlRowSet tableMapping = mapping.getTableMappings().get(table);
            if (tableMapping == null) {
                continue;
            }

            for (SqlRow row : tableMapping.getRows()) {
                collectDependencies(mapping, row, orderedRecords, visited);
            }
        }

        for (SqlRow row : (List<SqlRow>) orderedRecords) {
            // Records with no values produce no INSERT, although they were still marked visited.
            if (row.getCells().isEmpty()) {
                continue;
            }

            SqlTable table = row.getTable();
            plannedInserts.add(buildInsert(mapping.getTableMappings().get(table), row));
        }

        return plannedInserts;
    }
}
