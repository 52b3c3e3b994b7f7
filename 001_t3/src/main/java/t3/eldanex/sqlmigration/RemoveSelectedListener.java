/*
 * Selection handler that removes the units selected in the table through the owner's
 * removeSelectedUnits, the same routine DeleteKeyListener calls on the Delete key.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedListener extends SelectionAdapter {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    RemoveSelectedListener(MainTab tab, MigrationFromSqlTab outerTab) {
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public void widgetSelected(SelectionEvent event) {
        tab.owner.removeSelectedUnits();
    }
}
