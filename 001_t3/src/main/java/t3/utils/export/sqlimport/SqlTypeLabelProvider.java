/*
 * Labels a cell with the SQL type text its ColumnRow element gives.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SqlTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ColumnRow) element).getSqlType();
    }
}
