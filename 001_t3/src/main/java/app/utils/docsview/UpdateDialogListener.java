package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Update Dialog.
 */
class UpdateDialogListener extends SelectionAdapter {

    final LiveCollectionView view;

    UpdateDialogListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs prepareAction first. The argument passed is false.
        view.prepareAction();
        view.showUpdateDialog(false);
    }
}
