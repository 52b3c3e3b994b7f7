package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collapses the selected nodes of the tree.
 */
class CollapseListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CollapseListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.viewHolder.getTreeView().collapseSelected();
	}
}
