/*
 * Last-page toolbar listener: the view prepares for an action, then goToLastPage either shows
 * cached rows or requests a new page.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the last-page button.
 */
class LastPageListener extends SelectionAdapter {

    final LiveCollectionView view;

    LastPageListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.prepareAction();
        view.goToLastPage();
    }
}
