/*
 * Labels a cell with the field name of its ColumnRow element, which may be null for a row with no
 * name yet.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldNameLabelProvider extends ColumnLabelProvider {

    final SqlImportTab tab;

    FieldNameLabelProvider(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        return ((ColumnRow) element).getFieldName();
    }
}
