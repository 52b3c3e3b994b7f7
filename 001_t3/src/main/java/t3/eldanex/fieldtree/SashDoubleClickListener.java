/*
 * Mouse handler on the preview tab container that resizes the outer split on double-click.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.pmw.tinylog.Logger;

import t3.utils.swt.SashPanel;
import t3.utils.widgets.TabContainer;

class SashDoubleClickListener extends MouseAdapter {
	final TabContainer tabs;
	final SashPanel sash;
	final MappingPanel panel;

	SashDoubleClickListener(MappingPanel panel, TabContainer tabs, SashPanel sash) {
		this.panel = panel;
		this.tabs = tabs;
		this.sash = sash;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		adjustSash();
	}

	// Toggles the lower pane between the default split and a size that leaves only the tab headers visible.
	private void adjustSash() {
		// Weights use a 1000 scale. Tabs 300 pixels high with a 270-pixel second tab-list control
		// give 30; in a 600-pixel sash that is 5%, so the weights become 950 and 50. A second
		// double-click finds 50 and restores 70/30.
		double height = Math.abs(this.tabs.getBounds().height - this.tabs.getTabList()[1].getBounds().height);
		double percent = height / this.sash.getBounds().height * 100.0D;
		int[] weights = this.sash.getWeights();
		try {
			if (weights.length == 2 && weights[1] == (int) (percent * 10.0D)) {
				this.sash.setWeights(new int[] { 70, 30 });
			} else {
				this.sash.setWeights(
						new int[] { 1000 - (int) (percent * 10.0D), (int) (percent * 10.0D) });
			}
		} catch (Exception e) {
			// A failure while setting weights is logged rather than propagated to the mouse event.
			Logger.error(e);
		}
	}
}
