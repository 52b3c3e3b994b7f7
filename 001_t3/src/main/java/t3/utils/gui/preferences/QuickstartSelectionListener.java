/*
 * Enables the "Always show Quickstart page on startup" checkbox only while "Enable Quickstart
 * page" is ticked, keeping the state createControl sets up.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QuickstartSelectionListener extends SelectionAdapter {
    final UpdatesPreferencesPanel panel;
    QuickstartSelectionListener(UpdatesPreferencesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.quickstartOnStartupButton.setEnabled(this.panel.quickstartButton.getSelection());
    }
}
