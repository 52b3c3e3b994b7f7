/*
 * Opens the editor's selected units when an element of the given viewer is double-clicked; the
 * clicked element itself is not used.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swtutil.DoubleClickAdapter;

class UnitDoubleClickListener extends DoubleClickAdapter {
	
	final ReschemaEditor tab;

	UnitDoubleClickListener(ReschemaEditor tab, ColumnViewer viewer){
		super(viewer);
		this.tab = tab;
	}

	@Override
	protected void onDoubleClick(Object selected) {
		tab.openSelectedUnits();
	}
}
