/*
 * Cell activation handler: activating a cell in its column opens the tabs for the current table
 * selection, whichever element was activated.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActivatingEditingSupport;

class EditMappingsEditingSupport extends ActivatingEditingSupport {
    EditMappingsEditingSupport(ExportMainTab view, ColumnViewer viewer, MigrationToSqlTab page) {
        super(viewer);
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    protected void activate(Object element) { view.exportPage.openSelectedTabs(); }
}
