/*
 * Column editing support whose save step ignores the edited element and calls the owner's
 * openMappings, so editing the source column leads to the mappings editor.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swtutil.ColumnEditingSupport;

class MappingNameEditingSupport extends ColumnEditingSupport {

    final MigrationFromSqlTab dialog;
    final MainTab tab;

    MappingNameEditingSupport(MainTab tab, ColumnViewer viewer, MigrationFromSqlTab dialog) {
        super(viewer);
        this.tab = tab;
        this.dialog = dialog;
    }

    @Override
    protected void saveEdit(Object element) {
        tab.owner.openMappings();
    }
}
