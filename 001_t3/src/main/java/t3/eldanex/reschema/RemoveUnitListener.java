/*
 * Remove action whose target depends on the tab in front: the selected units when
 * isTutorialSelected is true, otherwise the current unit.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveUnitListener extends SelectionAdapter {

	final ReschemaEditor tab;
	
	RemoveUnitListener(ReschemaEditor tab){
		this.tab = tab;
	}
	
	public void widgetSelected(SelectionEvent e) {
        if (tab.isTutorialSelected())
        	tab.removeSelectedUnits();
        else
            tab.removeCurrentUnit();
	}
}
