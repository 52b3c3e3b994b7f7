/*
 * Selection listener that runs the action registered as MaskChangeAction.instanceId through the
 * mapping panel's shared history on each widget selection.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.MaskChangeAction;

class HashActionListener extends SelectionAdapter {

	private final MappingPanel panel;

	HashActionListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.history.execute(MaskChangeAction.instanceId);
	}
}
