/*
 * Listener for the context-menu export item; it calls the view's export directly, without calling
 * prepareAction first.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Triggers the Export Action
 */
class ExportListener extends SelectionAdapter {

    final LiveCollectionView view;

    ExportListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.export();
    }
}
