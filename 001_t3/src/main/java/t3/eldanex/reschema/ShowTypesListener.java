package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowTypesListener extends SelectionAdapter {

	final ReschemaView owner;

	ShowTypesListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs editSourceField on the owner.
		owner.editSourceField();
	}

}
