package utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Releases the fonts the table view made once the view is disposed.
 */
class DisposeHandler implements DisposeListener {

    final DocsTableView view;

    DisposeHandler(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // The fonts are released here; the view must not use them afterwards.
        view.disposeFonts();
    }
}
