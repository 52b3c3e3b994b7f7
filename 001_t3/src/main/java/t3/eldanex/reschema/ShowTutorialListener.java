/*
 * Brings the tutorial to the front when selected: it shows the tutorial, selects its tab item if
 * there is one, and disables editing and removal.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowTutorialListener extends SelectionAdapter{
	
	final ReschemaEditor tab;
	
	ShowTutorialListener(ReschemaEditor tab){
		this.tab = tab;
	}
	
	public void widgetSelected(SelectionEvent e) {
		tab.showTutorial();
		// Selection is skipped while no tutorial tab item exists.
		if (tab.tutorialTabItem != null) {
			tab.tabFolder.setSelection(tab.tutorialTabItem);
		}
		tab.editUnitItem.setEnabled(false);
		tab.removeUnitItem.setEnabled(false);
	}
}
