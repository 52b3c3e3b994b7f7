/*
 * Lets a button or menu item move the selected field to its parent in the owner view; it uses none
 * of the selection event's details.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveToParentListener extends SelectionAdapter {
	final ReschemaView owner;

	MoveToParentListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs moveFieldToParent on the owner.
		owner.moveFieldToParent();
	}
}
