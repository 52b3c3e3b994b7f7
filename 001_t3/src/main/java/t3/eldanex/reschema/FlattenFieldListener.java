/*
 * Lets a button or menu item trigger target-field flattening in the owner view; it uses none of
 * the selection event's details.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlattenFieldListener extends SelectionAdapter {

	final ReschemaView owner;

	FlattenFieldListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs flattenTargetField on the owner.
		owner.flattenTargetField();
	}

}
