/*
 * Selection listener that forwards a menu selection to the application window, which clears its
 * selected collections.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action handler
 */
class ActionApplyToSelectedFirst extends SelectionAdapter {
    /**
     * Builder that gives access to the window; it is fixed at construction.
     */
    final MainMenuBuilder owner;

    ActionApplyToSelectedFirst(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.clearSelectedCollections();
    }
}
