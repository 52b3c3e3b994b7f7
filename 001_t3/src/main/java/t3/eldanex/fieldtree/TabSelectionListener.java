/*
 * Keeps the Edit and Remove toolbar buttons in step with the selected tab: a unit tab allows only
 * Remove, the Overview tab enables both only when table rows are selected, and the tutorial tab
 * disables both.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles selection of the different tabs of this tab.
 */
class TabSelectionListener extends SelectionAdapter {
    final DataMaskingTab tab;

    TabSelectionListener(DataMaskingTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CTabItem t = tab.tabs.getSelection();
        boolean removeUnitEnabled = t != tab.tutorialTab && t != tab.overviewTab;
        tab.removeItem.setEnabled(removeUnitEnabled);
        tab.editItem.setEnabled(false);

        if (t == tab.overviewTab) {
            boolean enable = !tab.getSelectedUnits().isEmpty();
            tab.removeItem.setEnabled(enable);
            tab.editItem.setEnabled(enable);
        }
    }
}
