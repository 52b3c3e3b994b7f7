package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter on the source tree opens the selected item's comparison; any key may scroll the tree, so
 * the links are redrawn.
 */
class SourceKeyListener extends KeyAdapter {

	final ComparisonTab owner;

	SourceKeyListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Both the main Enter key and the keypad Enter open the comparison.
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			owner.openSelectedComparison(TreeSide.SourceTree);
		}
		// Redraws after every key, including arrows and page keys that scroll the tree.
		owner.linkCanvas.redraw();
	}
}
