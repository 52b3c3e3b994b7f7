package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Erases the source tree's rows under a custom theme, with the comparison colours.
 */
class SourcePaintListener implements Listener {

	final ComparisonTab owner;

	SourcePaintListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		// Shared with the target tree; only the side passed differs.
		owner.paintTreeItem(TreeSide.SourceTree, event);
	}
}
