/*
 * Shows details for the first selected tree item whenever the tree selection changes.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.analysis.model.AnalysisNode;

class TreeSelectionListener extends SelectionAdapter {
	
	TreeSelectionListener(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public void widgetSelected(SelectionEvent e) {
		TreeItem []items = outer.tree.getSelection();
		if (items == null || items.length <= 0) {
			return;
		}
		
		// The item's data is cast straight to AnalysisNode, and only the first of several selected
		// items is shown.
		AnalysisNode item = (AnalysisNode) items[0].getData();
		outer.actions.showDetails(item);
	}
}
