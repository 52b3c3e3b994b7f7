/*
 * Forwards each selection event to the owner view's relateCollection method and ignores the event
 * details.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RelateCollectionListener extends SelectionAdapter {

	final ReschemaView owner;

	RelateCollectionListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.relateCollection();
	}

}
