/*
 * On selection, switches the CSV import tab to the clipboard as its data source and marks the tab
 * changed, so it counts as modified.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectClipboardSourceListener extends SelectionAdapter {
    final CsvImportTab tab;

    SelectClipboardSourceListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.selectClipboardSource();
        tab.markChanged();
    }
}
