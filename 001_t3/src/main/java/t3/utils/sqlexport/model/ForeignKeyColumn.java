package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlType;

/**
 * A column holding the primary key of a row of another table. It has the type of the column it
 * refers to.
 */
public class ForeignKeyColumn extends SqlColumn {

    private final SqlColumn referencedColumn;

    public ForeignKeyColumn(SqlTable table, String name, SqlColumn referencedColumn) {
        // The type is taken from the referenced column, which must not be null here.
        super(table, name, referencedColumn.getSqlType());
        this.referencedColumn = referencedColumn;
    }

    public SqlColumn getReferencedColumn() {
        return referencedColumn;
    }

    public SqlTable getReferencedTable() {
        // The table is not stored separately; it is the referenced column's table.
        return referencedColumn.getTable();
    }

    @Override
    public boolean isForeignKey() {
        return true;
    }
}
