/*
 * Opens the URL from Feature2.privacyPolicy with the platform's default program each time the
 * telemetry "Learn more" link in UpdatesPreferencesPanel is clicked.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class OpenLearnMoreListener extends SelectionAdapter {
    final UpdatesPreferencesPanel panel;
    OpenLearnMoreListener(UpdatesPreferencesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(Feature2.privacyPolicy.getUrl());
    }
}
