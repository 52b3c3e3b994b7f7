package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import utils.docsview.tableview.SortField;

/**
 * Applies the sort chosen in the combo. valueOf throws IllegalArgumentException unless the text is
 * exactly a SortField name.
 */
class SortSelectionListener extends SelectionAdapter {
    final AbstractFieldPicker owner;

    SortSelectionListener(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.selectSortField(SortField.valueOf(this.owner.sortCombo.getText()));
    }
}
