/*
 * Toolbar listener that opens unit tabs for the units selected in the masking tab's overview
 * table.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitListener extends SelectionAdapter {
    final DataMaskingTab tab;

    EditUnitListener(DataMaskingTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.editSelectedUnits();
    }
}
