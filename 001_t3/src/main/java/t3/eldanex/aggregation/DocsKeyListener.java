/*
 * Sends key presses from the documents panel to the view's handler, so F5 and Mod1+Shift+N also
 * work there.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.KeyEvent;

import org.eclipse.swt.events.KeyAdapter;

// Forwards key presses to the owning view
class DocsKeyListener extends KeyAdapter {
    final RefreshablePipelineView owner;

    DocsKeyListener(RefreshablePipelineView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKeyPressed(e);
    }
}
