/*
 * Drives the unit table's check boxes from each unit's job-inclusion flag. A unit is checked
 * exactly when it is included in the job, and no row is shown grayed.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.ExportUnit;

class UnitCheckStateProvider implements ICheckStateProvider {
    UnitCheckStateProvider(ExportMainTab view, MigrationToSqlTab page) {
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public boolean isChecked(Object element) {
        ExportUnit e = (ExportUnit) element;
        return e.isIncludedInJob();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
