/*
 * Selection listener that runs the action registered as AddChildAction.ID through the mapping
 * panel's shared history on each widget selection.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.AddChildAction;

class DefaultActionListener extends SelectionAdapter {

	private final MappingPanel panel;

	DefaultActionListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.history.execute(AddChildAction.ID);
	}
}
