/*
 * Saves the ParentTablePanel's fields whenever its parent combo selection changes, pushing the
 * chosen parent into the model.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentComboListener extends SelectionAdapter {
    final ParentTablePanel owner;

    ParentComboListener(ParentTablePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.saveFields();
    }
}
