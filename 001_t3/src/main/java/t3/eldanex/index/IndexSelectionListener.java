/*
 * Copies the unique checkbox's current state into the index model each time the checkbox is
 * selected or cleared.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSelectionListener extends SelectionAdapter {
    final IndexEditorTab owner;

    IndexSelectionListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.model.setUnique(this.owner.uniqueButton.getSelection());
    }
}
