package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection saves the script of the active tab under a new file name.
 */
class SaveScriptAsListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    SaveScriptAsListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The session is passed along so the save acts on that session's active tab.
        owner.appWindow.saveSelectedScriptAs(owner.session);
    }
}
