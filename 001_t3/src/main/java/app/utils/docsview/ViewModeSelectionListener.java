/*
 * On a view mode choice, activates the panel, reports the new mode through onViewTypeChanged
 * before switching, then shows the matching view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewModeSelectionListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	ViewModeSelectionListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activatePanel();
		ViewMode mode = owner.getSelectedViewMode();
		owner.onViewTypeChanged(mode);
		// The switch has no default, so any mode other than these three switches nothing.
		switch (mode) {
		case TREE:
			owner.showTreeView();
			break;
		case TABLE:
			owner.showTableView();
			break;
		case JSON:
			owner.showJsonView();
			break;
		}
	}

}
