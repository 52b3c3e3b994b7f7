/*
 * On the Delete key, removes the selected weight entry through the panel; other keys have no
 * effect here.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyRemoveListener extends KeyAdapter {

    final IndexEditorTab panel;

    DeleteKeyRemoveListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.keyCode == SWT.DEL)
            panel.removeSelectedWeight();
    }
}
