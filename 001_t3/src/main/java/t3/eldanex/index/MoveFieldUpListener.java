/*
 * Moves the first selected index field one position up, refreshes the fields table and notifies
 * state listeners; an empty selection returns early.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.document.DocumentField;

class MoveFieldUpListener extends SelectionAdapter {

    final IndexEditorTab panel;

    MoveFieldUpListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @SuppressWarnings("boxing")
    @Override
    public void widgetSelected(SelectionEvent e) {
        TableItem[] selItems = panel.fieldsTable
                .getSelection();
        if ((selItems == null) || (selItems.length == 0)) {
            return;
        }
        // Other selected rows stay in place; only the first item's DocumentField is passed to
        // moveField.
        panel.model.moveField((DocumentField)selItems[0].getData(),
                SWT.UP);
        panel.fieldsViewer.refresh(true);
        panel.fireStateChanged();
    }
}
