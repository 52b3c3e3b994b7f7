package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Included columns are checked; rows that cannot be changed are shown grayed.
 */
class ColumnCheckStateProvider implements ICheckStateProvider {

    final SqlImportTab tab;

    ColumnCheckStateProvider(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean isChecked(Object element) {
        // Every element must be a ColumnRow; anything else throws ClassCastException.
        return ((ColumnRow) element).isIncluded();
    }

    @Override
    public boolean isGrayed(Object element) {
        // Rows the user cannot change, such as saved columns, show grayed.
        return !((ColumnRow) element).isCheckable();
    }
}
