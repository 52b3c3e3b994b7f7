/*
 * Label provider for the drop table mode column. For each export unit it shows the description of
 * the drop mode held by the unit's schema mapping, and it shows nothing when there is no unit or
 * no mapping.
 */
package t3.eldanex.editors;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.RelationMapping;

class DropModeColumnLabelProvider extends UnitColumnLabelProvider {
    final MigrationToSqlTab exportPage;
    final ExportMainTab mainTab;

    DropModeColumnLabelProvider(ExportMainTab mainTab, MigrationToSqlTab exportPage) {
        super(mainTab);
        this.mainTab = mainTab;
        this.exportPage = exportPage;
    }

    @Override
    public String getText(Object element) {
        ExportUnit unit = (ExportUnit) element;
        if(unit == null) return null;
        RelationMapping relation = unit.getSchemaMapping();
        if(relation == null) return null;
        // String.valueOf turns a null description into the text "null" rather than failing.
        return String.valueOf(relation.getDropMode().getDescription());
    }
}
