package t3.compare2;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * A double click on a target tree item opens its comparison.
 */
class TargetDoubleClickListener implements IDoubleClickListener {

	final ComparisonTab owner;

	TargetDoubleClickListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// The tab reads the tree's selection itself; the event is not used.
		owner.openSelectedComparison(TreeSide.TargetTree);
	}
}
