/*
 * Handles a click on an EditorFactoryBase's cancel button: it disables that button so it cannot be
 * pressed twice, shows a cancelling status and then asks the dialog's comparer to stop.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelButtonListener extends SelectionAdapter {

        final EditorFactoryBase dialog;

        CancelButtonListener(EditorFactoryBase dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            super.widgetSelected(e);

            dialog.cancelButton.setEnabled(false);
            dialog.statusLabel.setText("Cancelling...");

            dialog.comparer.cancel();
        }
}
