/*
 * Opens the tree selection on double click once results are loaded.
 */
package app.analysis.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickListener extends MouseAdapter {
	
	TreeDoubleClickListener(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (outer.result == null) {
			return;
		}
		
		// Returns when the event time matches the panel's last or previous recorded click time.
		if ((outer.lastClick != null && outer.lastClick.time == e.time)
				|| (outer.previousClick != null && outer.previousClick.time == e.time)) {
			return;
		}
		
		outer.openSelected();
	}
}
