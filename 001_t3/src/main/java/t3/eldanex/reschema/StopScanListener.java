package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {

	final ReschemaView owner;

	StopScanListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Cancels the scan before the stopping panel is brought to the top of the stack.
		owner.schemaScanner.cancel();
		// A new topControl only shows after layout(), hence the call that follows.
		owner.stackLayout.topControl = owner.stoppingPanel;
		owner.stackComposite.layout();
	}

}
