package app.utils.docsview;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Hands the key presses of the tree to the view's key bindings.
 */
class TreeKeyAdapter extends KeyAdapter {
	final DocumentTreeView owner;

	TreeKeyAdapter(DocumentTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Only key presses are forwarded; key releases keep KeyAdapter's empty handler.
		owner.handleKeyPressed(event);
	}
}
