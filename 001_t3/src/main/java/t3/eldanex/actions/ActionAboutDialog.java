package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.lic.ui.AboutDialogs;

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
        // Opened on the session's shell; the false flag is passed through to AboutDialogs
        // unchanged.
        AboutDialogs.show(owner.session.getShell(), false);
    }
}
