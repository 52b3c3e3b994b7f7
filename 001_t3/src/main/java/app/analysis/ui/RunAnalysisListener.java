/*
 * Starts an analysis from the Run button. After the options page validates, the run settings are
 * logged, the tab switches to its progress card, and the controller receives the query, sort,
 * sample mode, limit and omit flag.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.AnalysisRoot;
import t3.utils.TextUtils;
import t3.utils.telemetry.ConnectionLogger;

class RunAnalysisListener extends SelectionAdapter {
    final AnalysisRoot collection;
    final AnalysisTab tab;
    RunAnalysisListener(final AnalysisTab tab, final AnalysisRoot collection) {
        this.tab = tab;
        this.collection = collection;
    }
    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (!tab.inputPanel.validateInput()) {
            return;
        }

        // Only whether a query and a sort are present is logged, not their text.
        ConnectionLogger.INSTANCE.logRanAnalysisInSchemaExplorer(
                tab.inputPanel.getSampleMode().toString(),
                tab.inputPanel.getLimit(),
                tab.inputPanel.isOmitElements(),
                !TextUtils.isNullOrEmpty(tab.inputPanel.getQuery()),
                !TextUtils.isNullOrEmpty(tab.inputPanel.getSort()));

        // Called before runAnalysis, so every toolbar button is disabled before the run starts.
        tab.showProgress();
        tab.appWindow.runAnalysis(
                tab,
				tab.getShell(),
                collection,
                tab.inputPanel.getQuery(),
                tab.inputPanel.getSort(),
                tab.inputPanel.getSampleMode(),
                tab.inputPanel.getLimit(),
                tab.inputPanel.isOmitElements());
    }
}
