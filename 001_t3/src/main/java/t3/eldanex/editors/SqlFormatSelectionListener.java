/*
 * Applies the SQL format chosen in the format combo to the job and requests a page update.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.veltavio.SqlFormat;

class SqlFormatSelectionListener extends SelectionAdapter {
    SqlFormatSelectionListener(ExportMainTab view, MigrationToSqlTab page) {
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The combo index is used directly into view.formats, so the combo items must stay in the
        // same order as that list.
        SqlFormat format = view.formats.get(view.formatCombo.getSelectionIndex());
        view.exportPage.job.setTargetSqlFormat(format);
        view.exportPage.requestUpdate();
    }
}
