package t3.compare2;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Expanding or collapsing a tree moves its rows, so the links are redrawn once the tree has been
 * updated.
 */
class TreeExpandListener implements ITreeViewerListener {

	final ComparisonTab owner;

	TreeExpandListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		redrawLater();
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		redrawLater();
	}

	private void redrawLater() {
		// Posted rather than run now, since the rows move only after this event returns.
		owner.getDisplay().asyncExec(() -> {
			// The tab may be closed before the posted redraw runs.
			if (!owner.linkCanvas.isDisposed()) {
				owner.linkCanvas.redraw();
			}
		});
	}
}
