/*
 * Passes keys typed in the find field to the bar's key bindings; a consumed key has doit cleared,
 * and keys already cancelled are skipped.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FindKeyAdapter extends KeyAdapter {
    final FindReplaceBar bar;

    FindKeyAdapter(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.doit) {
            event.doit = !bar.handleKey(event.keyCode, event.stateMask);
        }
    }
}
