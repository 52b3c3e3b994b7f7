/*
 * Button selection handler that asks the export page, reached through the main tab, to remove the
 * currently selected units.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveUnitSelectionListener extends SelectionAdapter {
    RemoveUnitSelectionListener(ExportMainTab view, MigrationToSqlTab page) {
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.exportPage.removeSelectedUnits();
    }
}
