/*
 * Key listener that asks the group's shared callbacks to run the query when the pressed key counts
 * as Enter.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.SwtHelper;

class KeyEnterListener extends KeyAdapter {

	final ConditionGroup group;

	KeyEnterListener(ConditionGroup group) {
		this.group = group;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (SwtHelper.isEnterKey(e.keyCode)) {
			group.callbacks.onRunRequested();
		}
	}

}
