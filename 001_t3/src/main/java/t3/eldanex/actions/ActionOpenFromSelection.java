/*
 * Selection listener that asks the application window to open from its current selection. The
 * event itself is not read.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Action handler - opens the current selection
 */
class ActionOpenFromSelection extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionOpenFromSelection(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openFromSelection();
    }
}
