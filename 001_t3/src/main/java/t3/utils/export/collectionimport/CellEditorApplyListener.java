/*
 * On selection, tells its cell editor to fire the apply-value event and then deactivate, so the
 * value is committed before the editor closes.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CellEditorApplyListener extends SelectionAdapter {
    final InlineCellEditor cellEditor;

    CellEditorApplyListener(InlineCellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        cellEditor.fireApplyEditorValue();
        cellEditor.deactivate();
    }
}
