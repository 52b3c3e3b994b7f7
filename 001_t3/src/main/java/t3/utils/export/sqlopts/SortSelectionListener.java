package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import utils.docsview.tableview.SortOrder;

/**
 * Applies the sort chosen in the combo. valueOf throws IllegalArgumentException unless the text is
 * exactly a SortOrder name.
 */
class SortSelectionListener extends SelectionAdapter {
    final AbstractFieldPicker owner;

    SortSelectionListener(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.selectSortField(SortOrder.valueOf(this.owner.sortCombo.getText()));
    }
}
