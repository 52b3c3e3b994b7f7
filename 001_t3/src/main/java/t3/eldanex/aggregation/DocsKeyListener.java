package t3.eldanex.aggregation;

import org.eclipse.swt.events.KeyEvent;

import t3.utils.listeners.MenuListener2;

// Forwards key presses to the owning view
class DocsKeyListener implements MenuListener2 {
    final RefreshablePipelineView owner;

    DocsKeyListener(RefreshablePipelineView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.handleKeyPressed(e);
    }
}
