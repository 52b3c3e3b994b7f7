/*
 * Sends key presses from the page-size combo to the view's handler, so the pipeline shortcuts work
 * there as well.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class PageSizeKeyListener extends KeyAdapter {
    final RefreshablePipelineView owner;

    PageSizeKeyListener(RefreshablePipelineView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKeyPressed(e);
    }
}
