/*
 * Toolbar listener that asks the masking tab to add units chosen from the collection dialog.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddUnitListener extends SelectionAdapter {
    final DataMaskingTab tab;

    AddUnitListener(DataMaskingTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.addUnitsFromDialog();
    }
}
