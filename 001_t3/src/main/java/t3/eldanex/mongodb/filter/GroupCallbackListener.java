/*
 * Turns a selection on its widget into a run request through the shared Callbacks object handed in
 * at construction.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GroupCallbackListener extends SelectionAdapter {

	final Callbacks callbacks;
	final ConditionGroup group;

	GroupCallbackListener(ConditionGroup group, Callbacks callbacks) {
		this.group = group;
		this.callbacks = callbacks;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		callbacks.onRunRequested();
	}
}
