package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Turns the creation of embedded documents from dotted field names on or off.
 */
class SubDocsButtonListener extends SelectionAdapter {

    final SqlImportTab tab;
    final Button button;

    SubDocsButtonListener(SqlImportTab tab, Button button) {
        this.tab = tab;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The option is set before updateColumns, so the column view reflects the new setting.
        tab.importUnit.getRowToDocumentOptions().setAllowSubDocuments(button.getSelection());
        tab.updateColumns();
        tab.markDirty();
    }
}
