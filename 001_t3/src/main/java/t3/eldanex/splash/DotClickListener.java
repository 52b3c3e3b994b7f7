/*
 * Handles a click on a page marker: it finds the marker's page index in the shared marker map,
 * then moves the pager's selection from the current page to that index.
 */
package t3.eldanex.splash;

import java.util.Map;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;

class DotClickListener extends MouseAdapter {
	final WhatsNewPager pager;
	DotClickListener(WhatsNewPager pager) { this.pager = pager; }
	public void mouseDown(MouseEvent evt) {
		Label clickedDot = (Label)evt.getSource();

		for (Map.Entry<Integer, Label> entry : pager.state.imageMap.entrySet()) {
			if (clickedDot.equals(entry.getValue())) {
				pager.moveSelection(pager.currentIndex, entry.getKey());
				break;
			}
		}
	}
}
