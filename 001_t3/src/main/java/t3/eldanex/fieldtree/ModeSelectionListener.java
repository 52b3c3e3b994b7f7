/*
 * Selection listener that runs CreateConfigAction through the panel's history and then brings the
 * type combo in line with the mapping's filter option.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.action.CreateConfigAction;

class ModeSelectionListener extends SelectionAdapter {

	private final MappingPanel panel;

	ModeSelectionListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.history.execute(CreateConfigAction.instanceId);
		// Selects the combo entry by FilterOption index, which assumes the combo's entry positions
		// match those indices.
		panel.typeCombo.select(panel.controller.getMapping().getFilterOption().getIndex());
	}
}
