package t3.compare2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Rebuilds the source tree's context menu each time it opens.
 */
class SourceMenuListener extends MenuAdapter {

	final ComparisonTab owner;

	SourceMenuListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Rebuilt at each opening, so the entries follow the tab's current state.
		owner.rebuildContextMenu(TreeSide.SourceTree);
	}
}
