/*
 * Sends key presses from the text editor widget to the view's handler, so the pipeline shortcuts
 * also work while it has focus.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TextKeyListener extends KeyAdapter {
    final RefreshablePipelineView owner;

    TextKeyListener(RefreshablePipelineView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKeyPressed(e);
    }
}
