/*
 * Handles the toolbar's aggregation button: it notifies the panel, then copies the panel's query
 * into the current window's aggregation editor, but only when the panel reports that opening an
 * aggregation is allowed.
 */
package t3.eldanex.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;
import t3.utils.codec.query.AggregateQuery;

class AggregationListener extends SelectionAdapter {
	final QueryCodePanel panel;
	
	AggregationListener(QueryCodePanel codeGenPanel) {
		this.panel = codeGenPanel;
	}
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.activate();
        if(panel.canOpenAggregation()) {
            // The cast holds because canOpenAggregation is true only when the query is an
            // AggregateQuery.
            AppWindow.current().getTreeView().copyQueryToAggregation((AggregateQuery)panel.query);
        }
    }
}
