package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands the selected nodes of the tree with everything under them.
 */
class ExpandRecursivelyListener extends SelectionAdapter {
	final DocsViewPanel owner;

	ExpandRecursivelyListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// True expands the whole subtree; ExpandListener passes false for one level.
		owner.viewHolder.getTreeView().expandSelected(true);
	}
}
