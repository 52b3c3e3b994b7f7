/*
 * Wires the Open toolbar button to the tab's openResults, which loads a saved result from a chosen
 * file.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenResultsListener extends SelectionAdapter {
    final AnalysisTab tab;
    OpenResultsListener(final AnalysisTab tab) {
        this.tab = tab;
    }
    @Override
    public void widgetSelected(final SelectionEvent event) {
        tab.openResults();
    }
}
