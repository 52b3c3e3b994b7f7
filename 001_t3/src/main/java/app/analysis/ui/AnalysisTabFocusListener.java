/*
 * Runs the tab's activation hook, which forwards to the controller's completion callback, whenever
 * the tab gains focus.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class AnalysisTabFocusListener extends FocusAdapter {
    final AnalysisTab tab;
    AnalysisTabFocusListener(final AnalysisTab tab) {
        this.tab = tab;
    }
    @Override
    public void focusGained(final FocusEvent event) {
        tab.onActivated();
    }
}
