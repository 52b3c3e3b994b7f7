/*
 * Runs the rescan action when the "Rescan source" item of the source panel's popup menu is
 * selected.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RescanListener extends SelectionAdapter {

	final Runnable rescanAction;
	final SourcePanel panel;


	RescanListener( SourcePanel panel, Runnable rescanAction ) {
		this.panel = panel;
		this.rescanAction = rescanAction;
	}


	@Override
	public void widgetSelected( SelectionEvent e ) {
		rescanAction.run();
	}
}
