/*
 * Sets the start page's single-collection flag when the "Single collection" radio button is
 * selected.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SingleCollectionListener extends SelectionAdapter {

	final StartPage page;


	SingleCollectionListener( StartPage page ) {
		this.page = page;
	}


	@Override
	public void widgetSelected( SelectionEvent e ) {
		page.singleCollection = true;
	}
}
