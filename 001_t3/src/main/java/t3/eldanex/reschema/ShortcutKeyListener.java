/*
 * Passes each key press to the key binding map. When the map reports that it handled the key, it
 * sets doit to false so the widget does not also act on it.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.KeyBindingMap;

class ShortcutKeyListener extends KeyAdapter {

	final ReschemaView owner;
	final KeyBindingMap keyFilter;

	ShortcutKeyListener(ReschemaView owner, KeyBindingMap keyFilter) {
		this.owner = owner;
		this.keyFilter = keyFilter;
	}

	@Override
	public void keyPressed(KeyEvent e) {

		if (keyFilter.handle(e.keyCode, e.stateMask)) {
			e.doit = false;
		}
	}
}
