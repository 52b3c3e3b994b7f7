/*
 * Toolbar handler that runs the move-up action by id through the panel's command history, not on
 * the mapping directly.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.MoveUpAction;

class MoveUpListener extends SelectionAdapter {
	final MappingPanel panel;

	MoveUpListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.panel.history.execute(MoveUpAction.instanceId);
	}
}
