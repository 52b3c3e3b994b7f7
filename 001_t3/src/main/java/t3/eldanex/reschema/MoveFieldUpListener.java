/*
 * Forwards each selection event to the owner view's moveFieldUp method and ignores the event
 * details.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveFieldUpListener extends SelectionAdapter {

	final ReschemaView owner;

	MoveFieldUpListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.moveFieldUp();
	}

}
