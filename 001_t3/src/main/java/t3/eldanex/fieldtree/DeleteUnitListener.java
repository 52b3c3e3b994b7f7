/*
 * Runs the remove-mappings command through the shared CommandController whenever the widget it is
 * attached to is selected, without reading the event's details.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.RemoveMappingsAction;

class DeleteUnitListener extends SelectionAdapter {
    final CommandController actionHandler;

    DeleteUnitListener(CommandController actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actionHandler.execute(RemoveMappingsAction.instanceId);
    }
}
