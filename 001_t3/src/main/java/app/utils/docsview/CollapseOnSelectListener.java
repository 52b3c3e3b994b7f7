/*
 * Switches key ordering to natural order: it ticks the natural-keys item, unticks the alphabetical
 * one, reloads the tree and table without alphabetical sorting, then saves the choice to the
 * application properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;

class CollapseOnSelectListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	CollapseOnSelectListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.alphaKeysItem.setSelection(false);
		owner.naturalKeysItem.setSelection(true);
		owner.viewHolder.getTreeView().reloadWithFilter(false);
		owner.viewHolder.getTableView().setKeysSortAlpha(false);
		AppProperties.getInstance().setKeysSortAlpha(false);
		AppProperties.getInstance().save();
	}

}
