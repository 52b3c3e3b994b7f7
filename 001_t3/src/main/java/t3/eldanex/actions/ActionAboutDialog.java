package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler - opens the about dialog
 */
class ActionAboutDialog extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionAboutDialog(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Opened on the session's shell; the licence dialog has its own item (MyLicenseListener).
        owner.appWindow.showAboutDialog(owner.session.getShell());
    }
}
