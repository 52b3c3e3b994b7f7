/*
 * Regenerates the URI when the include-passwords checkbox changes, so passwords appear in or
 * disappear from the text.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludePasswordsListener extends SelectionAdapter {
    final ExportUriDialog dialog;

    IncludePasswordsListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updateUri();
    }
}
