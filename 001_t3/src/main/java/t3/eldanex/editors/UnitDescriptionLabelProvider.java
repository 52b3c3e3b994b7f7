/*
 * Label provider for a unit column that shows the unit's source collection in display form, dimmed
 * like the other unit columns when the unit is excluded.
 */
package t3.eldanex.editors;

import t3.utils.TextUtils;
import t3.utils.sqlexport.ExportUnit;

class UnitDescriptionLabelProvider extends UnitColumnLabelProvider {
    UnitDescriptionLabelProvider(ExportMainTab view, MigrationToSqlTab page) {
        super(view);
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public String getText(Object element) {
        ExportUnit e = (ExportUnit) element;
        return TextUtils.toDisplayText(e.getSourceCollection());
    }
}
