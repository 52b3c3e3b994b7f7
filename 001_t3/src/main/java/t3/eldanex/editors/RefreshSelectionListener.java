package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar or menu handler that refreshes the whole migration page.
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
