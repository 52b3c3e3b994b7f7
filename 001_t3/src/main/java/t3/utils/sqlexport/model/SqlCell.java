package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlValue;

/**
 * The value of one column in one row.
 */
public class SqlCell {

    private final SqlColumn column;
    private final SqlValue sqlValue;

    public SqlCell(SqlColumn column, SqlValue sqlValue) {
        this.column = column;
        this.sqlValue = sqlValue;
    }

    public SqlColumn getColumn() {
        return column;
    }

    public SqlValue getSqlValue() {
        return sqlValue;
    }

    /** Whether both cells hold equal values; arrays are compared by content. */
    public boolean hasSameValue(SqlCell other) {
        // deepEquals compares arrays by content. A cell whose SqlValue is null makes this throw.
        return other != null && java.util.Objects.deepEquals(sqlValue.getValue(), other.sqlValue.getValue());
    }

    @Override
    public String toString() {
        // Only toString allows a null SqlValue.
        Object value = sqlValue == null ? null : sqlValue.getValue();
        return value == null ? "(null)" : value.toString();
    }
}
