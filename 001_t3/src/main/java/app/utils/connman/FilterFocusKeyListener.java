package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/*
 * Moves focus from the filter box back to the tree on the find shortcut
 * (MOD1+F).
 */
class FilterFocusKeyListener extends KeyAdapter {
    /**
     * MOD1+F toggles focus: this listener is on the filter box and the adapter on the tree.
     */
    final ConnectionTreeView owner;

    FilterFocusKeyListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.keyCode == 'f' && (evt.stateMask & SWT.MOD1) > 0) {
            evt.doit = false;
            owner.tree.setFocus();
        }
    }
}
