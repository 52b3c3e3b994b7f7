package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Picking another operator for a rule rebuilds its value editor.
 */
class OperatorSelectionListener extends SelectionAdapter {
	final ConditionFactory factory;

	OperatorSelectionListener(ConditionFactory factory) {
		this.factory = factory;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The value editor depends on the operator; for example, the range operators use
		// RangeEditor.
		factory.onOperatorChanged();
	}
}
