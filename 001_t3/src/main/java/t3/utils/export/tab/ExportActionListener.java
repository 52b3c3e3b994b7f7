package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens for item selection to mark the tab dirty.
 */
class ExportActionListener extends SelectionAdapter {

	final ExportTab owner;

	ExportActionListener(ExportTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any selection on the watched widget counts as a change and marks the tab dirty.
		owner.markDirty();
	}
}
