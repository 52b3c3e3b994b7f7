/*
 * When the non-commercial "Notify me" checkbox changes, enables the auto-download checkbox only
 * while it is ticked, matching the state UpdatesPreferencesPanel gives it at creation.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NotifyUpdatesSelectionListener extends SelectionAdapter {
    final UpdatesPreferencesPanel panel;
    NotifyUpdatesSelectionListener(UpdatesPreferencesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.panel.autoDownloadButton.setEnabled(this.panel.notifyUpdatesButton.getSelection());
    }
}
