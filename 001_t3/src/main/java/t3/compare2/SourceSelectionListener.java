package t3.compare2;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Selecting an item of the source tree selects its comparison in the table.
 */
class SourceSelectionListener implements ISelectionChangedListener {

	final ComparisonTab owner;

	SourceSelectionListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The table selection changes first, so the redraw below reflects it.
		owner.selectComparison(TreeSide.SourceTree);
		owner.linkCanvas.redraw();
	}
}
