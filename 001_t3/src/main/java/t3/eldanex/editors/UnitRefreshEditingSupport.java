/*
 * Activating a cell in this column asks the export page to rename the unit. It then redraws only
 * that row and requests a page update so the page reflects the new name.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActivatingEditingSupport;
import t3.utils.sqlexport.ExportUnit;

class UnitRefreshEditingSupport extends ActivatingEditingSupport {
    UnitRefreshEditingSupport(ExportMainTab view, ColumnViewer viewer) {
        super(viewer);
        this.view = view;
    }

    final ExportMainTab view;

    @Override
    protected void activate(Object element) {
        ExportUnit e = (ExportUnit) element;
        view.exportPage.renameUnit(e);
        view.exportPage.unitViewer.update(e, null);
        view.exportPage.requestUpdate();
    }
}
