/*
 * Guards the Generate documentation button, which only showResults enables: a result with zero
 * processed documents shows an error and stops; otherwise the current results panel generates the
 * documentation.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class GenerateDocumentationListener extends SelectionAdapter {
    final AnalysisTab tab;
    GenerateDocumentationListener(final AnalysisTab tab) {
        this.tab = tab;
    }
    @Override
    public void widgetSelected(final SelectionEvent event) {
        if (tab.resultsPanel.analysisResult.getProcessedCount() == 0) {
            MessageDialogs.showError(tab.getShell(),
                              "Cannot Generate Documentation",
                              "0 documents processed by schema analyzer. Cannot generate documentation.");
            return;
        }

        tab.resultsPanel.generateDocumentation();
    }
}
