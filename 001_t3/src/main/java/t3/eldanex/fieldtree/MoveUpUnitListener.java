/*
 * Runs the move-up command through the shared CommandController each time the widget it listens to
 * is selected, without reading the event's details.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.MoveUpAction;

class MoveUpUnitListener extends SelectionAdapter {
    final CommandController actionHandler;

    MoveUpUnitListener(CommandController actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionHandler.execute(MoveUpAction.instanceId);
    }
}
