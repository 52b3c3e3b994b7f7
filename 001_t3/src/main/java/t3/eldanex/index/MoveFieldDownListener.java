/*
 * Moves the first selected index field one step down in the model, then refreshes the table and
 * fires a state change; with no selection nothing happens.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.document.DocumentField;

class MoveFieldDownListener extends SelectionAdapter {

    final IndexEditorTab panel;

    MoveFieldDownListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TableItem[] selItems = panel.fieldsTable
                .getSelection();
        if ((selItems == null) || (selItems.length == 0)) {
            return;
        }
        // Only selItems[0] is moved, even when several rows are selected.
        panel.model.moveField((DocumentField)selItems[0].getData(),
                SWT.DOWN);
        panel.fieldsViewer.refresh(true);
        panel.fireStateChanged();
    }
}
