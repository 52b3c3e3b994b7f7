/*
 * Holds a table column's name, SQL type and NOT NULL flag; whether it is the primary key is asked
 * of its table, so the key is chosen through SqlTable.setPrimaryKey.
 */
package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlType;

/**
 * A column of a table the export creates.
 */
public class SqlColumn {

    private final SqlTable table;
    private final String name;
    private final SqlType type;
    /**
     * False until set; SqlTable.setPrimaryKey sets it true for the key column.
     */
    private boolean notNull;

    public SqlColumn(SqlTable table, String name, SqlType type) {
        this.table = table;
        this.name = name;
        this.type = type;
    }

    public SqlTable getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public SqlType getType() {
        return type;
    }

    public SqlType getSqlType() {
        return type;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public boolean isPrimaryKey() {
        // Compared by identity, so only this very instance counts as the key.
        return table.getPrimaryKey() == this;
    }

    public boolean isForeignKey() {
        // ForeignKeyColumn returns true, and ExportSource.linkRelations casts to it on that
        // answer.
        return false;
    }

    @Override
    public String toString() {
        return table.getName() + "." + name;
    }
}
