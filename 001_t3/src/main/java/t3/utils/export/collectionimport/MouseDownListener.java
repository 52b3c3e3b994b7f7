/*
 * On a press of any mouse button, switches the CSV tab to its file source, passing true, and marks
 * the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownListener extends MouseAdapter {
    final CsvImportTab tab;

    MouseDownListener(CsvImportTab tab) {
        this.tab = tab;
    }

    public void mouseDown(MouseEvent event) {
        tab.selectFileSource(true);
        tab.markChanged();
    }
}
