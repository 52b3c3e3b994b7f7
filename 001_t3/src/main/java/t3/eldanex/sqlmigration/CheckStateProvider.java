/*
 * Supplies the check-box state for the units table: each row element is cast to ImportUnit, its
 * box is ticked when the unit is included in the job, and no box is ever grayed.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.dataset.ImportUnit;

class CheckStateProvider implements ICheckStateProvider {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    CheckStateProvider(MainTab tab, MigrationFromSqlTab outerTab) {
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public boolean isChecked(Object element) {
        ImportUnit unit = (ImportUnit) element;
        return unit.isIncludedInJob();
    }
    @Override public boolean isGrayed(Object element) {
        return false;
    }
}
