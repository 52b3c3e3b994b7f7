/*
 * On a click, disables the dialog's run-again button and then calls rebuild on the
 * EditorFactoryBase.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartButtonListener extends SelectionAdapter {

        final EditorFactoryBase dialog;

        StartButtonListener(EditorFactoryBase dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            dialog.runAgainButton.setEnabled(false);

            dialog.rebuild();
        }
}
