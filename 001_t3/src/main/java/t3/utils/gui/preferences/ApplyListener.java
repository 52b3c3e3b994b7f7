/*
 * Applies the owning AppearancePage's settings by calling its performOk each time the widget this
 * listener is attached to is selected.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {
    final AppearancePage owner;
    ApplyListener(AppearancePage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.performOk();
    }
}
