/*
 * Keeps the editor's edit and remove items in step with the selected sub-tab, and is called on
 * each tab selection event.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonStateListener extends SelectionAdapter{
	
	final ReschemaEditor tab;
	
	ButtonStateListener(ReschemaEditor tab){
		this.tab = tab;
	}
	
     public void widgetSelected(SelectionEvent e){
    	if(tab.isOverviewSelected()) {
    		tab.editUnitItem.setEnabled(false);
    		tab.removeUnitItem.setEnabled(false);
    	} else if(tab.isTutorialSelected()){
    		IStructuredSelection selection = tab.unitViewer.getStructuredSelection();
    		tab.editUnitItem.setEnabled(! selection.isEmpty());
    		tab.removeUnitItem.setEnabled(! selection.isEmpty());
    	} else{
    		// In any other case removal stays available and editing is off, whatever the unit
    		// viewer holds.
    		tab.editUnitItem.setEnabled(false);
    		tab.removeUnitItem.setEnabled(true);
    	}
    }
}
