package t3.compare2;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Selecting an item of the target tree selects its comparison in the table.
 */
class TargetSelectionListener implements ISelectionChangedListener {

	final ComparisonTab owner;

	TargetSelectionListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The table selection changes first, so the redraw below reflects it.
		owner.selectComparison(TreeSide.TargetTree);
		owner.linkCanvas.redraw();
	}
}
