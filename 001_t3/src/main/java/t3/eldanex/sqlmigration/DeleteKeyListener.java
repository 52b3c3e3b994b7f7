/*
 * Lets the Delete key remove the units selected in the table. It forwards to the owner's
 * removeSelectedUnits, the same routine RemoveSelectedListener calls.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
    final MigrationFromSqlTab outerTab;
    final MainTab tab;
    
    DeleteKeyListener(MainTab tab, MigrationFromSqlTab outerTab) {
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public void keyPressed(KeyEvent e) {
        if(e.keyCode == SWT.DEL) {
            tab.owner.removeSelectedUnits();
        }
    }
}
