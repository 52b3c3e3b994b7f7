/*
 * Turns the insertion-mode combo's display label into the tab's InsertionMode value and marks the
 * tab changed, which leads the tab to record the new duplicate strategy.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.InsertionMode;

class DuplicateStrategySelectionListener extends SelectionAdapter {
    final CsvImportTab tab;

    DuplicateStrategySelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Matching is on the exact display text, so a label not listed here leaves the mode as it
        // was and only marks the tab changed.
        switch (tab.insertionModeCombo.getText()) {
            case "Insert with new _id if _id exists":
                tab.insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
                break;
            case "Overwrite documents with same _id":
                tab.insertionMode = InsertionMode.OVERWRITE_EXISTING;
                break;
            case "Skip documents with existing _id":
                tab.insertionMode = InsertionMode.SKIP;
                break;
            case "Always insert with new _id":
                tab.insertionMode = InsertionMode.ALWAYS_INSERT_WITH_NEW_ID;
                break;
            case "Drop collection first if it already exists":
                tab.insertionMode = InsertionMode.DROP_EXISTING_COLLECTION;
                break;
            case "Abort if _id already exists":
                tab.insertionMode = InsertionMode.ABORT;
                break;
        }
        tab.markChanged();
    }
}
