/*
 * Handles the move-down button of the weights table: it reads the field stored as data on the
 * first selected row, asks the model to move it, then has the tab refresh its weights view.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.document.DocumentField;

/**
 * Moves only the first selected weight field, one place down (SWT.DOWN).
 */
class MoveWeightDownListener extends SelectionAdapter {
    final IndexEditorTab owner;

    MoveWeightDownListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TableItem[] selection = this.owner.weightsTable.getSelection();
        // An empty selection does nothing.
        if (selection != null && selection.length != 0) {
            DocumentField field = (DocumentField)selection[0].getData();
            this.owner.model.moveWeight(field, SWT.DOWN);
            // Refreshing after the move redraws the rows in the model's new order.
            this.owner.refreshWeights();
        }
    }
}
