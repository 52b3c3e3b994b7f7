/*
 * Removes its group from the parent group on selection, then refreshes the parent so the removal
 * shows.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GroupRemoveListener extends SelectionAdapter {

	final ConditionGroup group;

	GroupRemoveListener(ConditionGroup group) {
		this.group = group;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		group.group.removeMember(group);
		group.group.refresh();
	}
}
