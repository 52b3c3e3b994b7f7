/*
 * Reset button handler. It shows the tutorial and then selects the tutorial tab.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final MigrationToSqlTab exportPage;

    ResetSelectionListener(MigrationToSqlTab exportPage) {
        this.exportPage = exportPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // showTutorial runs first, and then the page's tutorial tab is selected in its folder.
        exportPage.showTutorial();
        exportPage.tabFolder.setSelection(exportPage.tutorialTab);
    }
}
