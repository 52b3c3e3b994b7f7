package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.mongodb.gui.filter.FilterPanel;

/**
 * The part of a rule that holds its value editor and, to the right of it, the include checkbox.
 */
class ValueContainer extends FilterPanel {

	/**
	 * The condition factory is the parent widget; no style bits are set.
	 */
	ValueContainer(ConditionFactory owner) {
		super(owner, SWT.NONE);
	}
}
