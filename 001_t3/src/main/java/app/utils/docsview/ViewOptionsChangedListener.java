/*
 * Applies the type display choice to whichever of the table or tree view is on top and saves it to
 * the application properties. Items 1 and 3 turn key display on and items 2 and 3 value display,
 * so with only item 3 ticked both are on, and with only item 0 ticked both are off.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;

class ViewOptionsChangedListener extends SelectionAdapter {
	final DocsViewPanel owner;

	ViewOptionsChangedListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final boolean showKey = owner.typeItems[1].getSelection()
				|| owner.typeItems[3].getSelection();
		final boolean showValue = owner.typeItems[2].getSelection()
				|| owner.typeItems[3].getSelection();

		AppProperties appProps = AppProperties.getInstance();
		// With the JSON view on top neither branch runs, yet save still runs.
		if (owner.isTableView()) {
			appProps.setShowTypeIconsTableView(showKey);
			appProps.setShowTypeColorsTableView(showValue);
			// In the table the two flags drive type icons and colours; in the tree the same flags
			// drive key and value labels.
			owner.viewHolder.getTableView().setShowTypeIcons(showKey);
			owner.viewHolder.getTableView().setShowTypeColors(showValue);
			owner.viewHolder.getTableView().refreshView();
		} else if (owner.isTreeView()) {
			appProps.setShowTypeIconsTreeView(showKey);
			appProps.setShowTypeColorsTreeView(showValue);
			owner.viewHolder.getTreeView().setShowKeyLabels(showKey);
			owner.viewHolder.getTreeView().setShowValueLabels(showValue);
			owner.viewHolder.getTreeView().refreshView();
		}
		appProps.save();
	}

}
