/*
 * Copies the background checkbox's state into the model's background option each time the checkbox
 * is toggled.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {

    final IndexEditorTab panel;

    CheckboxSelectionListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.model.setBackground(panel.backgroundButton.getSelection());
    }
}
