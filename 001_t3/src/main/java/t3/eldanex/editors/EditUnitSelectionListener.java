/*
 * Button selection handler that asks the export page, reached through the main tab, to open
 * editing tabs for the selected units.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitSelectionListener extends SelectionAdapter {
    EditUnitSelectionListener(ExportMainTab view, MigrationToSqlTab page) {
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.exportPage.openSelectedTabs();
    }
}
