/*
 * Refreshes the owning tab's tool state whenever a selection event fires on the widget it is
 * attached to.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectListener extends SelectionAdapter {

	final ExportTab owner;

	ExportSelectListener(ExportTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateToolState();
	}
}
