package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Erases the target tree's rows under a custom theme, with the comparison colours.
 */
class TargetPaintListener implements Listener {

	final ComparisonTab owner;

	TargetPaintListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		// Shared with the source tree; only the side passed differs.
		owner.paintTreeItem(TreeSide.TargetTree, event);
	}
}
