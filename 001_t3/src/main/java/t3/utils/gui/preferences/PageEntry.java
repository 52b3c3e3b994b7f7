/*
 * Pairs a preference page with its tab id; control stays null until the dialog builds that page.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

class PageEntry {
	final MongoToolKind pageId;
	final PreferencePage page;
	Composite control;
	
	public PageEntry(MongoToolKind pageId, PreferencePage page) {
		this.control = null;
		this.pageId = pageId;
		this.page = page;
	}
}
