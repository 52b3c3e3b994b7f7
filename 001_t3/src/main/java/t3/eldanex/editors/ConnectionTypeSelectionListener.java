/*
 * Reacts to a change in the source type combo. It updates the job's export target, then has the
 * tab refresh its target editing and asks the page for an update.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTypeSelectionListener extends SelectionAdapter {
    ConnectionTypeSelectionListener(ExportMainTab view, MigrationToSqlTab page) {
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Combo index 0 means export to a server; any other index turns server export off.
        view.exportPage.job.setExportToServer(view.sourceTypeCombo.getSelectionIndex() == 0);
        // Without an open SQL session the job's target format is left as it was.
        if(view.exportPage.sqlSession != null) {
            view.exportPage.job.setTargetSqlFormat(view.exportPage.sqlSession.getConfig().getFormat());
        }
        view.updateTargetEditing();
        view.exportPage.requestUpdate();
    }
}
