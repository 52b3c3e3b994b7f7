/*
 * On selection, switches the CSV import tab to the file source with the same true flag as the
 * mouse-down listener, and marks the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectFileSourceListener extends SelectionAdapter {
    final CsvImportTab tab;

    SelectFileSourceListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.selectFileSource(true);
        tab.markChanged();
    }
}
