/*
 * Clears the start page's single-collection flag when the "Merge two collections" radio button is
 * selected.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MergeCollectionsListener extends SelectionAdapter {

	final StartPage page;


	MergeCollectionsListener( StartPage page ) {
		this.page = page;
	}


	@Override
	public void widgetSelected( SelectionEvent e ) {
		page.singleCollection = false;
	}
}
