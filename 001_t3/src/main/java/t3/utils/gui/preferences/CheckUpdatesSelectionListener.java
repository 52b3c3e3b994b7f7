/*
 * When the commercial "Check for new updates" checkbox changes, enables the auto-download checkbox
 * only while it is ticked, matching the enabled state UpdatesPreferencesPanel gives it at
 * creation.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckUpdatesSelectionListener extends SelectionAdapter {
    final UpdatesPreferencesPanel panel;
    CheckUpdatesSelectionListener(UpdatesPreferencesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.panel.autoDownloadButton.setEnabled(this.panel.checkForUpdatesButton.getSelection());
    }
}
