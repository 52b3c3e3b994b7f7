/*
 * Selection handler that asks the editor to open its selected units.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditActionListener extends SelectionAdapter{

	final ReschemaEditor tab;

	EditActionListener(ReschemaEditor tab) {
		this.tab = tab;
	}
	
    public void widgetSelected(SelectionEvent e) {
    	tab.openSelectedUnits();
    }
}
