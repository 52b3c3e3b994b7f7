package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Redraws the comparison links when a tree is scrolled, since the rows move.
 */
class ScrollRedrawListener extends SelectionAdapter {

	final ComparisonTab owner;

	ScrollRedrawListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the link canvas is redrawn here, as the tree repaints its own rows on scroll.
		owner.linkCanvas.redraw();
	}
}
