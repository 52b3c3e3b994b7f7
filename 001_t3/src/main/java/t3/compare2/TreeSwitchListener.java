/*
 * Handles the tree-switch selection. It drops the given side's connection, clears the comparison
 * set and the table, and puts the status panel on top of the stack. It then lays out the
 * container, redraws the tree and the link canvas, and marks the tab unsaved.
 */
package t3.compare2;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class TreeSwitchListener extends SelectionAdapter {
	
	TreeSwitchListener(ComparisonTab owner, TreeSide treeSection, StackLayout stackLayout, ServerStatusPanel comparisonTable, Composite container, TreeViewer tree) {
		this.owner = owner;
		this.treeSection = treeSection;
		this.stackLayout = stackLayout;
		this.tableSection = comparisonTable;
		this.container = container;
		this.tree = tree;
	}

	final ComparisonTab owner;
	final TreeSide treeSection;
	final StackLayout stackLayout;
	final ServerStatusPanel tableSection;
	final Composite container;
	final TreeViewer tree;

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.disconnect(treeSection);
		// reset stops any pending restore before it empties the list, so an earlier restore cannot
		// bring entries back.
		owner.comparisonSet.getComparisonSet().reset(owner.comparisonViewer);
		owner.comparisonTable.clearAll();
		stackLayout.topControl = tableSection;
		container.layout();
		tree.getTree().redraw();
		owner.linkCanvas.redraw();
		owner.markUnsaved();
	}
}
