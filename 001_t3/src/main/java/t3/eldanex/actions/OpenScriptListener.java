package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens script files into the active script tab.
 */
class OpenScriptListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    OpenScriptListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The session's focused folder is read at click time, so scripts go into the tab active
        // then.
        owner.appWindow.openScriptInSelectedTab(owner.session.getFocusedFolder());
    }
}
