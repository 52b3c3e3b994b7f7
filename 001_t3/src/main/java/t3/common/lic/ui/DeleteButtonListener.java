/*
 * Relays delete-button clicks to the owning LicenseInfoPanel's deleteAction, reading that field at
 * click time and doing nothing while it is null.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteButtonListener extends SelectionAdapter {
    final LicenseInfoPanel owner;


    DeleteButtonListener(LicenseInfoPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (owner.deleteAction != null) {
            owner.deleteAction.run();
        }
    }

}
