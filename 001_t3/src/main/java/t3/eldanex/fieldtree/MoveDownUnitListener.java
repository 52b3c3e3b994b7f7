/*
 * Runs the move-down command through the shared CommandController each time the widget it listens
 * to is selected, without reading the event's details.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.MoveDownAction;

class MoveDownUnitListener extends SelectionAdapter {
    final CommandController actionHandler;

    MoveDownUnitListener(CommandController actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionHandler.execute(MoveDownAction.instanceId);
    }
}
