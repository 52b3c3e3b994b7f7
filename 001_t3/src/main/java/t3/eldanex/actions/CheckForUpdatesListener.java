package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.online.updates.UpdateManager;

/**
 * A selection checks for a newer version; the observers registered by the app controller report
 * the result.
 */
class CheckForUpdatesListener extends SelectionAdapter {

    final MainMenuBuilder owner;
    final MenuItem item;

    CheckForUpdatesListener(MainMenuBuilder owner, MenuItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing is shown here; the update manager's observers report the outcome, whichever way
        // the check ends.
        UpdateManager.getInstance().checkForUpdates();
    }
}
