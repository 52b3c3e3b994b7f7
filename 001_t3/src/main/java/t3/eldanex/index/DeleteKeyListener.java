/*
 * Removes the selected index field when the Delete key is pressed in the control it listens to;
 * every other key is ignored.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {

    final IndexEditorTab panel;

    DeleteKeyListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.keyCode == SWT.DEL)
            panel.removeSelectedField();
    }
}
