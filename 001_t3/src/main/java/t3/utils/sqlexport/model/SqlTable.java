package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * A table the export creates: its columns in creation order and its primary key column.
 */
public class SqlTable {

    private final ExportSource schema;
    private final String name;
    private final List<SqlColumn> columns = new ArrayList<>();
    private SqlColumn primaryKey;

    public SqlTable(ExportSource schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public ExportSource getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public List<SqlColumn> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public Optional<SqlColumn> findColumn(String columnName) {
        // Exact, case-sensitive match. addColumn keeps names unique, so at most one column
        // matches.
        return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst();
    }

    /**
     * @throws IllegalArgumentException if the table has a column of that name already
     */
    public <T extends SqlColumn> T addColumn(T column) {
        // Uniqueness is by name only, so a second column object with a taken name is refused.
        if (findColumn(column.getName()).isPresent()) {
            throw new IllegalArgumentException("Table " + name + " has a column " + column.getName() + " already.");
        }
        columns.add(column);
        return column;
    }

    public SqlColumn getPrimaryKey() {
        return primaryKey;
    }

    /**
     * The key column must belong to this table; it becomes NOT NULL.
     */
    public void setPrimaryKey(SqlColumn primaryKey) {
        // SqlColumn does not override equals, so this must be the same instance that was added.
        if (!columns.contains(primaryKey)) {
            throw new IllegalArgumentException("The primary key must be a column of table " + name + ".");
        }
        // Set before the key is recorded. A key replaced later keeps its NOT NULL flag and stays a
        // column.
        primaryKey.setNotNull(true);
        this.primaryKey = primaryKey;
    }

    /** The column to show first: the primary key, else the first column, else null. */
    public SqlColumn getDefaultColumn() {
        if (primaryKey != null) {
            return primaryKey;
        }
        // An empty table without a key gives null.
        return columns.isEmpty() ? null : columns.get(0);
    }

    @Override
    public String toString() {
        return name;
    }
}
