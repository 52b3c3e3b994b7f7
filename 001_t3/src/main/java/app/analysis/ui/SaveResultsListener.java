/*
 * Wires the Save toolbar button to the tab's saveResults, which writes the current result to a
 * chosen file.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveResultsListener extends SelectionAdapter {
    final AnalysisTab tab;
    SaveResultsListener(final AnalysisTab tab) {
        this.tab = tab;
    }
    @Override
    public void widgetSelected(final SelectionEvent event) {
        tab.saveResults();
    }
}
