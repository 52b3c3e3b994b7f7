package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Colours the target tree's rows that belong to a comparison, under the default theme.
 */
class TargetDefaultPaintListener implements Listener {

	final ComparisonTab owner;

	TargetDefaultPaintListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		// The same painting as the source tree; only the side passed differs.
		owner.paintTreeItemColors(TreeSide.TargetTree, event);
	}
}
