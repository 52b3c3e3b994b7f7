/*
 * Forwards each selection event to the owner view's editTargetField method and ignores the event
 * details.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditTargetFieldListener extends SelectionAdapter {

	final ReschemaView owner;

	EditTargetFieldListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.editTargetField();
	}

}
