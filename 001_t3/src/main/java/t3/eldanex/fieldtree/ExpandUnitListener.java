/*
 * Runs the add-sibling command through the shared CommandController each time the widget it
 * listens to is selected; the event itself is not inspected.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.AddSiblingAction;

class ExpandUnitListener extends SelectionAdapter {
    final CommandController actionHandler;

    ExpandUnitListener(CommandController actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionHandler.execute(AddSiblingAction.ID);
    }
}
