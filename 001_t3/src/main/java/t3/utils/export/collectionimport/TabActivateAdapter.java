/*
 * Listens for selection in a tab container and activates the owning CSV import tab's target panel
 * only when the newly selected tab is the one this adapter was built with; selecting any other tab
 * does nothing.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.TabContainer;

class TabActivateAdapter extends SelectionAdapter {

    final TabContainer tabFolder;
    final CTabItem tab;
    final CsvImportTab owner;

    TabActivateAdapter(final CsvImportTab owner, final TabContainer tabFolder, final CTabItem tab) {
	this.owner = owner;
	this.tabFolder = tabFolder;
	this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
	if (this.tabFolder.getSelection() == this.tab) {
	    this.owner.targetPanel.activate();
	}
    }
}
