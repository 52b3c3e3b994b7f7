/*
 * Forwards each click on the tour's Previous button to goPrevious. The button is disabled on the
 * first page, so the click never moves below index 0.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousListener extends SelectionAdapter {
    final FeatureTourDialog dialog;

    PreviousListener(FeatureTourDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.dialog.goPrevious();
    }
}
