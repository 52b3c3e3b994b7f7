/*
 * Runs the view's export when the context menu's export item is selected.
 */
package t3.utils.docsview.liveview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportListener extends SelectionAdapter {
    final LiveCursorView view;

    ExportListener(LiveCursorView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent se) {
        view.export();
    }
}
