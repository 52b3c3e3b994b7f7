package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartButtonListener extends SelectionAdapter {

        final AppWindow dialog;

        StartButtonListener(AppWindow dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Disabled before starting, so repeated clicks cannot launch a second comparison while
            // one runs.
            dialog.startButton.setEnabled(false);

            dialog.runComparison();
        }
}
