/*
 * Editing support for the source collection/view column of the export unit table. Its onEdit
 * override asks the shared migration page to open its selected tabs for the unit.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActionEditingSupport;

class CollectionEditingSupport extends ActionEditingSupport {
    final MigrationToSqlTab exportPage;
    final ExportMainTab mainTab;

    CollectionEditingSupport(ExportMainTab mainTab, ColumnViewer viewer, MigrationToSqlTab exportPage) {
        super(viewer);
        this.mainTab = mainTab;
        this.exportPage = exportPage;
    }

    @Override
    protected void onEdit(Object element) {
        // The element being edited is not passed on, so the page works from its own current
        // selection.
        exportPage.openSelectedTabs();
    }
}
