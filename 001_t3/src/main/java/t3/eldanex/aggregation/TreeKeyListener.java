/*
 * Passes key releases in the stage tree to the view's key bindings.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TreeKeyListener extends KeyAdapter {
    final PipelineFlowView owner;

    TreeKeyListener(PipelineFlowView owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // The bindings run on key release, not on key press.
        owner.handleKeyReleased(e);
        // Set the focus back to the tree control
        owner.stageTree.getTree().setFocus();
    }
}
