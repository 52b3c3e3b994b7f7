/*
 * Forwards a menu item selection to the command controller, asking it to run the add-child action
 * by its identifier; the event itself is ignored.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.AddChildAction;

class AddChildListener extends SelectionAdapter {
    final CommandController actions;

    AddChildListener(CommandController actions) {
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.actions.execute(AddChildAction.ID);
    }
}
