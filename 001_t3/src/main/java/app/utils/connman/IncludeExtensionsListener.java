/*
 * Regenerates the export dialog's URI whenever the include-extensions checkbox is toggled, so the
 * text matches the current choice.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeExtensionsListener extends SelectionAdapter {
    final ExportUriDialog dialog;

    IncludeExtensionsListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updateUri();
    }
}
