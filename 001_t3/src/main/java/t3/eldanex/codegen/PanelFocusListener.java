/*
 * Calls the panel's activate hook when the code editor gains focus. The panel's three-argument
 * constructor attaches it.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PanelFocusListener extends FocusAdapter {
    final QueryCodePanel panel;
    
    PanelFocusListener(QueryCodePanel codeGenPanel) {
        this.panel = codeGenPanel;
    }
    
    @Override
    public void focusGained(FocusEvent evt) {
        panel.activate();
    }
}
