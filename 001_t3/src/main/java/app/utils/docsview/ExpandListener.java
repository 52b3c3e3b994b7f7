package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands the selected nodes of the tree by one level.
 */
class ExpandListener extends SelectionAdapter {
	final DocsViewPanel owner;

	ExpandListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// False expands one level only; ExpandRecursivelyListener passes true for the whole
		// subtree.
		owner.viewHolder.getTreeView().expandSelected(false);
	}
}
