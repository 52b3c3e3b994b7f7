/*
 * Label provider for the Mapping column. It shows the first exported table of a unit's schema
 * mapping and how many more tables the mapping exports.
 */
package t3.eldanex.editors;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.RelationMapping;

class MappingColumnLabelProvider extends UnitColumnLabelProvider {
    final MigrationToSqlTab exportPage;
    final ExportMainTab mainTab;

    MappingColumnLabelProvider(ExportMainTab mainTab, MigrationToSqlTab exportPage) {
        super(mainTab);
        this.mainTab = mainTab;
        this.exportPage = exportPage;
    }

    @Override
    public String getText(Object element) {
        ExportUnit unit = (ExportUnit) element;
        if(unit == null) return null;
        RelationMapping relation = unit.getSchemaMapping();
        // A unit without a schema mapping shows "empty"; a null element shows nothing.
        if(relation == null) return "empty";
        int size = relation.getDataMapping().getTables().size();
        String label = "exports table '" + relation.getTable().getName() + "'";
        // Example: three tables give "exports table 'x' (+2 more)", while a single table adds no
        // suffix.
        if(size > 1)
            label += " (+" + (size-1) + " more)";
        return label;
    }
}
