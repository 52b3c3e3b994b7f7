package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportListener extends SelectionAdapter {

	final ReschemaView owner;

	ImportListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs embedTargetField on the owner.
		owner.embedTargetField();
	}

}
