package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to tab selection on owner.logTabs; only the tab holding the owner view triggers any
 * work.
 */
class RefreshSourceSelectorListener extends SelectionAdapter {

	final ReschemaView owner;

	RefreshSourceSelectorListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The selector is refreshed only when the selected tab's control is the owner view. A tab
		// with no control does nothing.
		if (owner.logTabs.getSelection().getControl() !=null && owner.logTabs.getSelection().getControl().equals(owner)) {
			owner.sourceSelector.scheduleRefresh();
		}
	}
}
