/*
 * Keyboard shortcuts for the unit table: Delete removes the selected units through the export
 * page, and the primary modifier with A selects every row.
 */
package t3.eldanex.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;

class UnitsTableKeyListener extends KeyAdapter {
    UnitsTableKeyListener(ExportMainTab view, MigrationToSqlTab page, Table table) {
        this.view = view;
        this.page = page;
        this.table = table;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;
    final Table table;

    @Override
    public void keyPressed(KeyEvent e) {
        if(e.keyCode == SWT.DEL) {
            view.exportPage.removeSelectedUnits();
        }
        else if((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a') {
            table.selectAll();
        }
    }
}
