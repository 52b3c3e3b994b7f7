/*
 * Calls the panel's activate hook whenever the language combo gains keyboard focus.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class LanguageFocusListener extends FocusAdapter {
	 
	 final QueryCodePanel panel;
	 
	 LanguageFocusListener(QueryCodePanel codeGenPanel) {
		 panel = codeGenPanel;
	 }
	
	 @Override
	 public void focusGained(FocusEvent e) {
		 panel.activate();
	 }
 }
