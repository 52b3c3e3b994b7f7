package t3.compare2;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Accepts source items dropped on the target tree and adds comparisons for them.
 */
class TreeDropAdapter extends ViewerDropAdapter {

	final ComparisonTab owner;

	TreeDropAdapter(ComparisonTab owner, TreeViewer viewer) {
		super(viewer);
		this.owner = owner;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// The tab refuses a drop by returning null; any other value accepts it.
		return owner.validateDrop(target, operation, transferType) != null;
	}

	@Override
	public boolean performDrop(Object data) {
		// The item under the cursor at drop time, which is null over empty space.
		return owner.performDrop(getCurrentTarget(), data);
	}
}
