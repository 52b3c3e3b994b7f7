/*
 * Focus on the tab's toolbar activates the tab, running the controller's completion callback just
 * as focus on the tab itself does.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ToolBarFocusListener extends FocusAdapter {
    final AnalysisTab tab;
    ToolBarFocusListener(final AnalysisTab tab) {
        this.tab = tab;
    }
    @Override
    public void focusGained(final FocusEvent e) {
        tab.onActivated();
    }
}
