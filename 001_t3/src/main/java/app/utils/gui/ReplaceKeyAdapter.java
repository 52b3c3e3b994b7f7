/*
 * Does what FindKeyAdapter does, for the replace field, where Enter is bound to replacing the
 * current match.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ReplaceKeyAdapter extends KeyAdapter {
    final FindReplaceBar bar;

    ReplaceKeyAdapter(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!e.doit) {
            return;
        }
        e.doit = !bar.handleKey(e.keyCode, e.stateMask);
    }
}
