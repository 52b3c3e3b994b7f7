package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the whole migration page when another tab of its folder is selected.
 */
class RefreshSelectionListener extends SelectionAdapter {
    final MigrationToSqlTab exportPage;

    RefreshSelectionListener(MigrationToSqlTab exportPage) {
        this.exportPage = exportPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        exportPage.requestUpdate();
    }
}
