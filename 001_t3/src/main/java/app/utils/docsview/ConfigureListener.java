package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the table options when the Table Options toolbar button is selected.
 */
class ConfigureListener extends SelectionAdapter {

    /**
     * Opens table options directly, without calling prepareAction first.
     */
    final LiveCollectionView view;

    ConfigureListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showTableOptions();
    }
}
