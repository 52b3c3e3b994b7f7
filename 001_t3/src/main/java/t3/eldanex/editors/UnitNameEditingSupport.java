/*
 * Text cell editor for a unit's target. In server export mode the text is the target database;
 * otherwise it is the target file path. getValue trims the stored value and turns null into an
 * empty string. setValue stores the text, requests a page update and refreshes only that row.
 */
package t3.eldanex.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextCellEditingSupport;
import t3.utils.sqlexport.ExportUnit;

class UnitNameEditingSupport extends TextCellEditingSupport {
    UnitNameEditingSupport(ExportMainTab view, TableViewer viewer) {
        super(viewer);
        this.view = view;
    }

    final ExportMainTab view;

    @Override
    protected void setValue(Object element, Object value) {
        ExportUnit e = (ExportUnit) element;
        String name = String.valueOf(value);
        // The same column edits a different field depending on the job's mode, so switching mode
        // changes what is edited.
        if(view.exportPage.job.isExportToServer()) {
            e.setTargetDatabase(name);
        } else {
            e.setTargetFilePath(name);
        }
        view.exportPage.requestUpdate();
        view.exportPage.unitViewer.update(e, null);
    }

    @Override
    protected Object getValue(Object element) {
        ExportUnit e = (ExportUnit) element;
        if(view.exportPage.job.isExportToServer()) {
            return StringUtils.trimToEmpty(e.getTargetDatabase());
        } else {
            return StringUtils.trimToEmpty(e.getTargetFilePath());
        }
    }
}
