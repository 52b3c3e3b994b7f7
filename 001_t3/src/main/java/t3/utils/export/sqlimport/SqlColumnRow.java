/*
 * A column-table row backed by a Column read from the source table. The column name and SQL type
 * come from that Column, and the included flag can be changed, unlike saved rows.
 */
package t3.utils.export.sqlimport;

import app.utils.document.FieldType;
import t3.veltavio.schema.Column;

/**
 * A column read from the source table. It can be included or left out.
 */
class SqlColumnRow extends ColumnRow {

    private final Column column;
    /**
     * Editing supports allow name and type edits only while this is true.
     */
    private boolean included;

    SqlColumnRow(Column column, String fieldName, FieldType mongoType, boolean included) {
        super(fieldName, mongoType);
        this.column = column;
        this.included = included;
    }

    @Override
    String getColumnName() {
        return column.getName();
    }

    @Override
    String getSqlType() {
        // Uses name() of the column's SQL type, so a column with no type shows as empty.
        return column.getSqlType() == null ? "" : column.getSqlType().name();
    }

    @Override
    boolean isIncluded() {
        return included;
    }

    void setIncluded(boolean included) {
        this.included = included;
    }

    @Override
    boolean isCheckable() {
        // Always true, so the user may include or leave out any column read from the table.
        return true;
    }
}
