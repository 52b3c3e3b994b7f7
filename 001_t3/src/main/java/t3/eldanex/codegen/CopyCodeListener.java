/*
 * Handles the copy button: it notifies the panel, then puts the editor's current text on the
 * system clipboard.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.SystemClipboard;

class CopyCodeListener extends SelectionAdapter {
	final QueryCodePanel panel;
	
    CopyCodeListener(QueryCodePanel codeGenPanel) {
    	this.panel = codeGenPanel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
    	panel.activate();
        SystemClipboard.copyText(panel.codeEditor.getText());
    }

}
