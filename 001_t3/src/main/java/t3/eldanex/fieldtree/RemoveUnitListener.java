/*
 * Toolbar listener that deletes the selected units, or the open tab's unit, after the tab asks for
 * confirmation.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveUnitListener extends SelectionAdapter {
    final DataMaskingTab tab;

    RemoveUnitListener(DataMaskingTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.removeSelectedUnits();
    }
}
