/*
 * Handler for the link-styled overwrite button; it runs the in-place masking action by id through
 * the panel's command history.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.InPlaceMaskAction;

class OverwriteListener extends SelectionAdapter {
	final MappingPanel panel;

	OverwriteListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.panel.history.execute(InPlaceMaskAction.instanceId);
	}
}
