/*
 * Selects every tree item on MOD1+A, accepting either 'A' or 'a' as the key code, and consumes the
 * keystroke.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.pmw.tinylog.Logger;

class TreeSelectAllKeyListener extends KeyAdapter {
    final ConnectionTreeView owner;

    TreeSelectAllKeyListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if ((event.stateMask & SWT.MOD1) > 0) {
            if (event.keyCode == 'A' || event.keyCode == 'a') {
                Logger.debug("Select all");
                owner.tree.selectAll();
                // Setting doit to false stops the widget's default handling of the same keystroke.
                event.doit = false;
            }
        }
    }
}
