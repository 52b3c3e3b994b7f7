package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection saves the script of the active tab.
 */
class SaveScriptListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    SaveScriptListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both the window and the session are read from the menu builder at selection time.
        owner.appWindow.saveSelectedScript(owner.session);
    }
}
