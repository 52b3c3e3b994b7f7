/*
 * Label provider for the Target file/database column. The text follows the job's current mode: the
 * unit's target database for server export, or its target file name for directory export.
 */
package t3.eldanex.editors;

import t3.utils.TextUtils;
import t3.utils.sqlexport.ExportUnit;

class TargetColumnLabelProvider extends UnitColumnLabelProvider {
    final MigrationToSqlTab exportPage;
    final ExportMainTab mainTab;

    TargetColumnLabelProvider(ExportMainTab mainTab, MigrationToSqlTab exportPage) {
        super(mainTab);
        this.mainTab = mainTab;
        this.exportPage = exportPage;
    }

    @Override
    public String getText(Object element) {
        ExportUnit unit = (ExportUnit) element;
        // The mode is read on every call, so a viewer refresh after switching modes is enough to
        // change every label.
        if(mainTab.exportPage.job.isExportToServer()) {
            // export to server
            return TextUtils.toDisplayString(unit.getTargetDatabase());
        }
        else {
            // export to directory
            return TextUtils.toDisplayString(unit.getTargetFileName());
        }
    }
}
