/*
 * Button selection handler that forwards each click to the export page held by the main tab,
 * asking it to add the currently selected units.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddUnitSelectionListener extends SelectionAdapter {
    AddUnitSelectionListener(ExportMainTab view, MigrationToSqlTab page) {
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.exportPage.addSelectedUnits();
    }
}
