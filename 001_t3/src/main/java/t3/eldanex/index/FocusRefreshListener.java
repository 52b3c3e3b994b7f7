/*
 * Calls the panel's openStages each time the watched control gains keyboard focus.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {

    final IndexEditorTab panel;

    FocusRefreshListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.openStages();
    }
}
