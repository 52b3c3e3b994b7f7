/*
 * Adds to a SqlColumn the table and column it points to and a constraint name, all fixed at
 * construction; the superclass null-checks name and type, but these three values are not checked.
 */
package t3.veltavio.tosql;

/**
 * A column that references a column of another table. Columns that share a constraint name form
 * one constraint.
 */
public class ForeignKey extends SqlColumn {

    private final String referencedTable;
    private final String referencedColumn;
    private final String constraintName;

    public ForeignKey(String name, SqlType type, String referencedTable, String referencedColumn,
            String constraintName) {
        super(name, type);
        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
        this.constraintName = constraintName;
    }

    /**
     * The column's own name, inherited from SqlColumn.
     */
    public String getColumnName() {
        return getName();
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public String getReferencedColumn() {
        return referencedColumn;
    }

    /**
     * Gives the same value as getReferencedColumn.
     */
    public String getReferencedColumnName() {
        return referencedColumn;
    }

    public String getConstraintName() {
        return constraintName;
    }
}
