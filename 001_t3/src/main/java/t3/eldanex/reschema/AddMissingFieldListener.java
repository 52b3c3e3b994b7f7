/*
 * Forwards each selection event from the attached widget to the owner view's addSourceField method
 * and ignores the event details.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddMissingFieldListener extends SelectionAdapter {
	
	final ReschemaView owner;
	
	AddMissingFieldListener(ReschemaView owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.addSourceField();
	}
	
}
