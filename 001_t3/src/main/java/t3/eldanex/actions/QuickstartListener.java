package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection shows the Quickstart tab, opening it again when it was closed.
 */
class QuickstartListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    QuickstartListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // appWindow and its tab folder are read at each selection, not held by this listener.
        owner.appWindow.tabFolder.refreshTabs(true, false);
    }
}
