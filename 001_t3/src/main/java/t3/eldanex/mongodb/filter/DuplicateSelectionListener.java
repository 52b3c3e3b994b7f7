package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The clone button of a rule adds a copy of the rule just below it.
 */
class DuplicateSelectionListener extends SelectionAdapter {
	final ConditionFactory factory;

	DuplicateSelectionListener(ConditionFactory factory) {
		this.factory = factory;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The copy stays in this rule's group, directly after it.
		factory.group.addRuleAfter(factory);
	}
}
