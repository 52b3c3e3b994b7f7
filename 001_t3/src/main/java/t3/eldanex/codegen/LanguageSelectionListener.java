/*
 * On a combo selection, regenerates code for the chosen language. Success persists the choice;
 * refusal falls back through restoreLanguage. Afterwards the IntelliShell button's enabled state
 * is updated.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageSelectionListener extends SelectionAdapter {

	final QueryCodePanel panel;
	
    LanguageSelectionListener(QueryCodePanel codeGenPanel) {
    	panel = codeGenPanel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.activate();
        if (panel.generateCode(false)) {
            panel.saveLanguage();
        } else {
            panel.restoreLanguage();
        }
        panel.updateIntelliShellItem();
    }
}
