package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.SwtHelper;

/**
 * Enter in the field name of a rule runs the query.
 */
class FieldKeyListener extends KeyAdapter {
	final ConditionFactory factory;

	FieldKeyListener(ConditionFactory factory) {
		this.factory = factory;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only Enter runs the query; other keys reach the combo as usual.
		if (SwtHelper.isEnterKey(e.keyCode)) {
			factory.group.callbacks.onRunRequested();
		}
	}
}
