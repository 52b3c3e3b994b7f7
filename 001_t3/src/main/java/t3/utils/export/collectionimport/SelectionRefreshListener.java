/*
 * On any selection, has the CSV tab re-sync its header option; unlike the other listeners here it
 * does not mark the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefreshListener extends SelectionAdapter {
    final CsvImportTab tab;

    SelectionRefreshListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.syncHeaderOption();
    }
}
