/*
 * Forwards a menu item selection to the command controller, asking it to run the mask-change
 * action by its identifier; event details are unused.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.MaskChangeAction;

class EditMaskListener extends SelectionAdapter {
    final CommandController actions;

    EditMaskListener(CommandController actions) {
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.execute(MaskChangeAction.instanceId);
    }
}
