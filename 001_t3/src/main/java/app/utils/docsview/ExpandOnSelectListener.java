/*
 * Switches key ordering to alphabetical: it ticks the alphabetical item, unticks natural order,
 * reloads the tree and table with alphabetical sorting and saves the choice to the application
 * properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;

class ExpandOnSelectListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	ExpandOnSelectListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.alphaKeysItem.setSelection(true);
		owner.naturalKeysItem.setSelection(false);
		owner.viewHolder.getTreeView().reloadWithFilter(true);
		owner.viewHolder.getTableView().setKeysSortAlpha(true);
		AppProperties.getInstance().setKeysSortAlpha(true);
		AppProperties.getInstance().save();
	}

}
