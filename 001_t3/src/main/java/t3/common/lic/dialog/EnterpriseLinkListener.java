/*
 * Forwards the href of a clicked link in EnterpriseLicenseDialog to its openUrl, which adds a
 * query string and launches the result.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnterpriseLinkListener extends SelectionAdapter {
    final EnterpriseLicenseDialog dialog;

    EnterpriseLinkListener(EnterpriseLicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.openUrl(event.text);
    }
}
