/*
 * Renders one SQL column's cells in the row viewer that TableColumnsPanel builds, which creates
 * one instance per column. The cell text comes from the row's cell for this column. The foreground
 * colour comes from the column's key flags. The background depends on whether the owning panel
 * currently has this column selected.
 */
package t3.eldanex.editors;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.veltavio.tosql.SqlValue;
import t3.utils.sqlexport.model.SqlCell;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlRow;

class ColumnCellLabelProvider extends ColumnLabelProvider {
    private final SqlColumn column;
    private final Color matchForeground;
    private final Color nullForeground;
    private final Color selectedBackground;
    final TableColumnsPanel owner;
    
    public ColumnCellLabelProvider(TableColumnsPanel owner, SqlColumn column, Color matchForeground, Color nullForeground, Color selectedBackground) {
        this.owner = owner;
        this.column = column;
        this.matchForeground = matchForeground;
        this.nullForeground = nullForeground;
        this.selectedBackground = selectedBackground;
    }
    
    @Override
    public String getText(Object element) {
        if (element instanceof SqlRow) {
            SqlRow sqlRow = (SqlRow) element;
            SqlCell cell = sqlRow.getCells().get(column);
            // Cells missing from the row, or holding no SqlValue, show as (null).
            String value = "(null)";
            if (cell != null && cell.getSqlValue() != null) {
                SqlValue sqlValue = cell.getSqlValue();
                // Binary values of up to 64 bytes render as lowercase hex, two characters per
                // byte, so 3 bytes become 6 characters. Longer values show only their size, such
                // as (100 bytes).
                if (sqlValue.getValue() instanceof byte[]) {
                    byte[] bytes = (byte[]) sqlValue.getValue();
                    if (bytes.length <= 64) {
                        value = new String(Hex.encodeHex((byte[]) sqlValue.getValue(), true));
                    } else {
                        value = "(" + bytes.length + " bytes)";
                    }
                } else {
                    value = cell.toString();
                }
            }
            return value;
        }
        return super.getText(element);
    }

    @Override
    public Color getForeground(Object element) {
        // A column that carries both key flags gets the primary-key colour, because that check
        // comes first.
        if (column.isPrimaryKey()) {
            return matchForeground;
        } else if (column.isForeignKey()) {
            return nullForeground;
        }
        return super.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        // Compares by identity against the panel's selectedColumn. TableColumnsPanel.selectColumn
        // refreshes the viewer so that a change here gets repainted.
        if (owner.selectedColumn == column) {
            return selectedBackground;
        }
        return super.getBackground(element);
    }
}
