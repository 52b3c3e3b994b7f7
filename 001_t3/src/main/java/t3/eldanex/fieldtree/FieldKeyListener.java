/*
 * Passes every key press to a KeyBindingMap as its key code and modifier mask, leaving all lookup
 * of bindings to that map.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.KeyBindingMap;

class FieldKeyListener extends KeyAdapter {
    final KeyBindingMap keyHandler;

    FieldKeyListener(KeyBindingMap keyHandler) {
        this.keyHandler = keyHandler;
    }

    @Override public void keyPressed(KeyEvent evt) {
        keyHandler.dispatchKey(evt.keyCode, evt.stateMask);
    }
}
