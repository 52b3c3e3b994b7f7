/*
 * Runs on each language selection, alongside LanguageSelectionListener, which is registered on the
 * same combo, so both regenerate code. It then refreshes the aggregation button.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageChangeListener extends SelectionAdapter {

	final QueryCodePanel panel;
	
	LanguageChangeListener(QueryCodePanel codeGenPanel) {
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
        // The aggregation button exists only after createAggregationItem, and
        // updateAggregationItem dereferences it without a check.
        if(panel.aggregationItem != null) {
        	panel.updateAggregationItem();
        }
    }
}
