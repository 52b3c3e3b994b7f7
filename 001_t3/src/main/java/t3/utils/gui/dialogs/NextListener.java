/*
 * Forwards each click on the tour's Next/Finish button to goNext, which advances a page or, on the
 * last page, closes the dialog.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextListener extends SelectionAdapter {
    final FeatureTourDialog dialog;

    NextListener(FeatureTourDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.dialog.goNext();
    }
}
