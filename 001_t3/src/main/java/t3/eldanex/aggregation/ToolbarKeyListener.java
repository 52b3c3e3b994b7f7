/*
 * Sends key presses from the results toolbar to the view's handler, so F5 and Mod1+Shift+N work
 * while the toolbar has focus.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ToolbarKeyListener extends KeyAdapter {
    final RefreshablePipelineView owner;

    ToolbarKeyListener(RefreshablePipelineView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKeyPressed(e);
    }
}
