/*
 * Handler for the context menu's edit item: it reaches the editor through the menu listener that
 * built the item and opens the selected units.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitsSelectionListener extends SelectionAdapter {
	
	final UnitMenuListener menuListener;
	
	EditUnitsSelectionListener(UnitMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.tab.openSelectedUnits();
	}
}
